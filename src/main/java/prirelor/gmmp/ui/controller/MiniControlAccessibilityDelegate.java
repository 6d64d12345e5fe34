/*
 * Builds the mini player's accessibility text from its track and artist views when the node is
 * described.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Reads the mini player out as the playing track's title and artist.
 */
public class MiniControlAccessibilityDelegate extends View.AccessibilityDelegate {
    private final DrawerUIController controller;

    public MiniControlAccessibilityDelegate(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // Super fills the default node info; only the description is replaced.
        super.onInitializeAccessibilityNodeInfo(host, info);
        StringBuilder text = new StringBuilder();
        if (controller.m_MiniTrackText != null) {
            text.append(controller.m_MiniTrackText.getText());
        }
        if (controller.m_MiniArtistAlbumText != null) {
            // Title "Song" and artist "Band" give "Song, Band"; with no title view the text starts
            // with ", ".
            text.append(", ").append(controller.m_MiniArtistAlbumText.getText());
        }
        info.setContentDescription(text);
    }
}
