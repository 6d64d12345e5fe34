package app.library.dao;

import N0.EntityInsertAdapter;
import Y0.SqlStatement;
import span.ComposerLink;

public final class ComposerTrackInsert extends EntityInsertAdapter {
    @Override
    public final String r() {
        return "INSERT OR ABORT INTO `composer_tracks` (`composer_id`,`song_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }

    @Override
    public final void b(SqlStatement statement, Object value) {
        ComposerLink composerLink = (ComposerLink) value;
        statement.d(1, composerLink.composerId);
        statement.d(2, composerLink.songId);
        // A fixed 0 becomes NULL through nullif, so the id column never receives a value taken
        // from the link.
        statement.d(3, 0L);
    }
}
