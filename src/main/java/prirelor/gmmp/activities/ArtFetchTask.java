package prirelor.gmmp.activities;

import prirelor.gmmp.adapters.ArtPagerAdapter;
import prirelor.gmmp.artwork.ArtImage;
import prirelor.gmmp.artwork.ArtSource;

import java.util.ArrayList;

/**
 * Searches an art source with the screen's query (in the background) and shows what it found.
 */
public class ArtFetchTask implements Runnable {
    private final ImageSelectorActivity activity;
    private final ArtSource source;
    private final int position;

    public ArtFetchTask(ImageSelectorActivity activity, ArtSource source, int position) {
        this.activity = activity;
        this.source = source;
        this.position = position;
    }

    @Override
    public void run() {
        final ArrayList<ArtImage> images = source.search(activity.searchQuery != null ? activity.searchQuery : "");
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.m_ImageSelectorPager == null) {
                return;
            }
            // A result for a choice the user has left is not shown.
            if (activity.m_Spinner != null && activity.m_Spinner.getSelectedItemPosition() != position) {
                return;
            }
            activity.m_ImageSelectorPager.setAdapter(new ArtPagerAdapter(activity, images));
            if (activity.m_Hyperlink != null) {
                activity.m_Hyperlink.setText(source.getSourceUrl());
            }
        });
    }
}
