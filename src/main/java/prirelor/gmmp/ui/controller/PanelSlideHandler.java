/*
 * Keeps the controller's shared state in step with the now playing panel. Dragging moves the
 * toolbar icon, expanding makes now playing the active page, and collapsing brings the mini player
 * and drawer indicator back.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Follows the now playing panel: the toolbar icon turns into a back arrow as it opens, and the
 * mini player gives way to the full player.
 */
public class PanelSlideHandler implements SlidingUpPanelLayout.PanelSlideListener {
    private final DrawerUIController controller;

    public PanelSlideHandler(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (controller.navIconDrawable != null) {
            // The slide offset is passed on as the icon's progress, so the icon changes in step
            // with the drag.
            controller.navIconDrawable.setProgress(slideOffset);
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        // Now playing is marked by -1. The check stops a second expand from overwriting
        // lastFragmentId with -1, so ToolbarNavListener still returns to the real page.
        if (controller.activeFragmentId != -1) {
            controller.lastFragmentId = controller.activeFragmentId;
            controller.activeFragmentId = -1;
        }
        controller.currentFragment = controller.nowPlayingFragment;
        if (controller.m_MiniControlView != null) {
            // INVISIBLE rather than GONE keeps the mini player's space in the layout.
            controller.m_MiniControlView.setVisibility(View.INVISIBLE);
        }
        if (controller.m_NowPlayingView != null) {
            controller.m_NowPlayingView.setVisibility(View.VISIBLE);
        }
        if (controller.drawerToggle != null) {
            // The drawer indicator stays off while the panel is open; collapsing turns it back on.
            controller.drawerToggle.setDrawerIndicatorEnabled(false);
        }
        if (controller.activity != null) {
            controller.updateDrawerUi();
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (controller.m_MiniControlView != null) {
            controller.m_MiniControlView.setVisibility(View.VISIBLE);
        }
        if (controller.drawerToggle != null) {
            controller.drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Anchored and hidden states need no response here.
     */
    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }
}
