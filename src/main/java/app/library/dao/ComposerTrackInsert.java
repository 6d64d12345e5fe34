/*
 * Maps a ComposerLink to one composer_tracks row through Room's insert adapter.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import span.ComposerLink;

public final class ComposerTrackInsert extends EntityInsertAdapter {
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `composer_tracks` (`composer_id`,`song_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object value) {
        ComposerLink composerLink = (ComposerLink) value;
        statement.bindLong(1, composerLink.composerId);
        statement.bindLong(2, composerLink.songId);
        // A constant 0 is bound for id, so nullif stores NULL and no id is ever taken from the
        // link.
        statement.bindLong(3, 0L);
    }
}
