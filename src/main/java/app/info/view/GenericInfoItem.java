/*
 * Wraps either a Release (kind 0) or a Playlist (kind 1) behind one IdProvider field. Each
 * override casts source according to kind and falls back to the ListCollector default for any
 * other kind. The caller's kind must match source's real type or the cast fails. Release rows fill
 * the album, the artist, the disc number (with the year) and the display name (with the subtitle);
 * Playlist rows fill only the file name.
 */
package app.info.view;

import app.media.Playlist;
import app.media.Release;
import app.media2.FileUtils;
import provider.IdProvider;

import java.io.File;

public class GenericInfoItem extends ListCollector {
    // 0: source is a Release, 1: source is a Playlist
    public final int kind;
    public final IdProvider source;

    public GenericInfoItem(
            IdProvider source,
            int kind
    ) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public String getAlbum() {
        switch (this.kind) {
            case 0:
                return ((Release) this.source).name;
            default:
                return super.getAlbum();
        }
    }

    @Override
    public String getArtist() {
        switch (this.kind) {
            case 0:
                String artistName = ((Release) this.source).artistName;
                // A null artistName becomes "", and SubItemInfo relies on this when it checks for
                // an empty artist.
                if (artistName == null) {
                    artistName = "";
                }
                return artistName;
            default:
                return super.getArtist();
        }
    }

    @Override
    public String getDiscNo() {
        switch (this.kind) {
            case 0:
                // The disc-number slot carries the release year.
                return String.valueOf(((Release) this.source).year);
            default:
                return super.getDiscNo();
        }
    }

    @Override
    public String getDisplayName() {
        switch (this.kind) {
            case 0:
                String subtitle = ((Release) this.source).subtitle;
                if (subtitle == null) {
                    subtitle = "";
                }
                return subtitle;
            default:
                return super.getDisplayName();
        }
    }

    @Override
    public String getFileName() {
        switch (this.kind) {
            case 1:
                Playlist playlist = (Playlist) this.source;
                // An unnamed playlist shows FileUtils.displayNameOf for a File built from its
                // description, for example description "/lists/mix.m3u" when name is "".
                if (playlist.name.length() == 0) {
                    return FileUtils.displayNameOf(new File(playlist.description));
                }
                return playlist.name;
            default:
                return super.getFileName();
        }
    }
}
