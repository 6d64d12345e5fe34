package app.library.link;

import java.util.Map;

import data.model.Album;
import data.model.ComposerEntity;
import data.model.Track2;
import span.ComposerLink;

/**
 * Links one composer name to a track and to the track's album, adding to the links the track
 * already has. The composer row is the one made for that name beforehand.
 */
public final class ComposerLinker {
    public final Map<String, ComposerEntity> composers;
    public final LibraryLinker linker;
    public final Album album;

    public ComposerLinker(Map<String, ComposerEntity> composers, LibraryLinker linker, Album album) {
        this.composers = composers;
        this.linker = linker;
        this.album = album;
    }

    public void invoke(String name, Track2 track) {
        ComposerEntity composer = composers.get(name);
        if (composer == null) {
            return;
        }
        linker.database.getSettingsDao().insertComposerTrack(new ComposerLink(composer.id, track.songId));
        linker.getOrCreateComposerAlbum(composer, album);
    }
}
