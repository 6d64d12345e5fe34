/*
 * Binds views from the activity layout to the fields of a DrawerUIController, attaches listeners
 * to a few of them, and later clears those fields. The inject method looks up each view by id,
 * casts it to the field's declared type and assigns it. The mini controls area and the play/pause
 * button also get touch and click listeners built from this injector and the target. Next and
 * previous buttons are looked up as optional, so a layout without them still binds. The reset
 * method nulls the same twelve fields that inject assigns.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class DrawerUIController$$ViewInjector implements ButterKnife.Injector
{
    /**
     * Untyped entry point; it casts the target, so passing anything other than a
     * DrawerUIController throws ClassCastException.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final Object target, Object source)
    {
        inject(finder, (DrawerUIController) target, source);
    }

    @Override
    public void reset(final Object target)
    {
        reset((DrawerUIController) target);
    }

    /**
     * Every lookup except the next and previous buttons is required; findRequiredView fails when
     * the id is absent, and the description string names the field in that failure.
     */
    public void inject(ButterKnife.Finder finder, final DrawerUIController target, Object source)
    {
        target.m_DrawerLayout = finder.castView(finder.findRequiredView(source, R.id.gm_drawer, "field 'm_DrawerLayout'"), R.id.gm_drawer, "field 'm_DrawerLayout'");
        target.m_DrawerList = finder.castView(finder.findRequiredView(source, R.id.left_drawer, "field 'm_DrawerList'"), R.id.left_drawer, "field 'm_DrawerList'");
        target.m_SlidingUpLayout = finder.castView(finder.findRequiredView(source, R.id.sliding_layout, "field 'm_SlidingUpLayout'"), R.id.sliding_layout, "field 'm_SlidingUpLayout'");
        target.m_NowPlayingView = finder.castView(finder.findRequiredView(source, R.id.now_playing_fragment_holder, "field 'm_NowPlayingView'"), R.id.now_playing_fragment_holder, "field 'm_NowPlayingView'");
        target.m_Toolbar = finder.castView(finder.findRequiredView(source, R.id.gm_toolbar, "field 'm_Toolbar'"), R.id.gm_toolbar, "field 'm_Toolbar'");
        target.m_DrawerListContainer = finder.castView(finder.findRequiredView(source, R.id.drawer_items_list, "field 'm_DrawerListContainer'"), R.id.drawer_items_list, "field 'm_DrawerListContainer'");

        // One lookup serves both the field assignment and the listener registration, so the
        // listener is attached to the same view the field holds.
        View view1 = finder.findRequiredView(source, R.id.mini_media_controls, "field 'm_MiniControlView' and method 'onGestureAreaTouch'");
        target.m_MiniControlView = finder.castView(view1, R.id.mini_media_controls, "field 'm_MiniControlView'");
        view1.setOnTouchListener(new PanelTouchListener(this, target));

        View view2 = finder.findRequiredView(source, R.id.mini_play_pause_button, "field 'm_PlayPauseButton' and method 'onClickMiniPlayPause'");
        target.m_PlayPauseButton = finder.castView(view2, R.id.mini_play_pause_button, "field 'm_PlayPauseButton'");
        view2.setOnClickListener(new PlayPauseClickListener(this, target));

        target.m_MiniAlbumArtButton = finder.castView(finder.findRequiredView(source, R.id.mini_album_art, "field 'm_MiniAlbumArtButton'"), R.id.mini_album_art, "field 'm_MiniAlbumArtButton'");
        target.m_MiniAlbumArtCrossfadeButton = finder.castView(finder.findRequiredView(source, R.id.mini_album_art_crossfade, "field 'm_MiniAlbumArtCrossfadeButton'"), R.id.mini_album_art_crossfade, "field 'm_MiniAlbumArtCrossfadeButton'");
        target.m_MiniTrackText = finder.castView(finder.findRequiredView(source, R.id.mini_track_text, "field 'm_MiniTrackText'"), R.id.mini_track_text, "field 'm_MiniTrackText'");
        target.m_MiniArtistAlbumText = finder.castView(finder.findRequiredView(source, R.id.mini_artist_album_text, "field 'm_MiniArtistAlbumText'"), R.id.mini_artist_album_text, "field 'm_MiniArtistAlbumText'");

        // Optional lookup returns null when the layout has no such button, and then no listener is
        // set.
        View view3 = finder.findOptionalView(source, R.id.mini_next_button, null);
        if (view3 != null)
        {
            view3.setOnClickListener(new NextClickListener(this, target));
        }

        View view4 = finder.findOptionalView(source, R.id.mini_prev_button, null);
        if (view4 != null)
        {
            view4.setOnClickListener(new PrevClickListener(this, target));
        }
    }

    /**
     * Only the view fields are cleared; listeners already set on the views are not removed here.
     */
    public void reset(DrawerUIController target)
    {
        target.m_DrawerLayout = null;
        target.m_DrawerList = null;
        target.m_SlidingUpLayout = null;
        target.m_NowPlayingView = null;
        target.m_Toolbar = null;
        target.m_DrawerListContainer = null;
        target.m_MiniControlView = null;
        target.m_PlayPauseButton = null;
        target.m_MiniAlbumArtButton = null;
        target.m_MiniAlbumArtCrossfadeButton = null;
        target.m_MiniTrackText = null;
        target.m_MiniArtistAlbumText = null;
    }
}
