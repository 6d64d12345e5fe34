/*
 * Holds either a Folder or a SmartPlaylist, with kind set by whichever constructor ran, so kind
 * always agrees with source's type. A Folder's name fills the composer slot and a SmartPlaylist's
 * name fills the title. All other getters, and the slot the other kind does not fill, use the
 * ListCollector defaults.
 */
package app.info.view;

import app.media.Folder;
import app.smartplaylist.SmartPlaylist;

public final class MixedInfoItem extends ListCollector {

    // 0: source is a Folder, 1: source is a SmartPlaylist
    public final int kind;
    public final Object source;

    public MixedInfoItem(Folder source) {
        this.source = source;
        this.kind = 0;
    }

    public MixedInfoItem(SmartPlaylist source) {
        this.source = source;
        this.kind = 1;
    }

    @Override
    public String getComposer() {
        switch (this.kind) {
            case 0:
                return ((Folder) this.source).name;
            default:
                return super.getComposer();
        }
    }

    @Override
    public String getTitle() {
        switch (this.kind) {
            case 1:
                SmartPlaylist playlist = (SmartPlaylist) this.source;
                return playlist.name;
            default:
                return super.getTitle();
        }
    }
}
