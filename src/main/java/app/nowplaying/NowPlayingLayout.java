package app.nowplaying;

import prirelor.gmmp.R;

/**
 * The now playing screen's layouts, by the number the nowPlaying_layoutStyle setting stores: 1
 * has the controls beside the art, 2 the classic stack, 3 the large-art stack (the default of new
 * installs).
 */
public enum NowPlayingLayout {
    LAYOUT_1(1, R.layout.fragment_now_playing),
    LAYOUT_2(2, R.layout.fragment_now_playing2),
    LAYOUT_3(3, R.layout.fragment_now_playing3);

    /** The setting's value. */
    public final int id;
    /** The same number, under the name some callers use. */
    public final int value;
    public final int layoutId;

    /** The fixed art style of the layout (layout 1 ignores the art style settings): the defaults. */
    public final app.playinginfo.PlayingInfoArtStyle artStyle = new app.playinginfo.PlayingInfoArtStyle(0, 0, 0, 0, 0f, 0x3F);

    NowPlayingLayout(int id, int layoutId) {
        this.id = id;
        this.value = id;
        this.layoutId = layoutId;
    }

    /** The layout of a setting value; unknown values get LAYOUT_2. */
    public static NowPlayingLayout of(int id) {
        for (NowPlayingLayout layout : values()) {
            if (layout.id == id) {
                return layout;
            }
        }
        return LAYOUT_2;
    }
}
