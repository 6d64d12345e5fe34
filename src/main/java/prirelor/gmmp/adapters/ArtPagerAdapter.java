/*
 * Shows candidate album art images as pager pages. Each page is an ImageView that is added at once
 * and filled later by a background thread, which loads the image as embedded tag art, a local file
 * or a network download. release detaches the activity, so loads that finish late no longer touch
 * the screen.
 */
package prirelor.gmmp.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import prirelor.gmmp.artwork.ArtImage;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.ImageCache;

import java.util.ArrayList;

/**
 * Pages of candidate album art images; each image is loaded when its page is made (embedded art
 * from its audio file, files from disk, URLs from the network) on a background thread.
 */
public class ArtPagerAdapter extends PagerAdapter {
    private Activity activity;
    private final ArrayList<ArtImage> images;

    public ArtPagerAdapter(Activity activity, ArrayList<ArtImage> images) {
        this.activity = activity;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.images = images != null ? images : new ArrayList<ArtImage>();
    }

    public ArtImage getImage(int position) {
        return position >= 0 && position < images.size() ? images.get(position) : null;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object that instantiateItem returns is the ImageView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(view);
        final ArtImage image = images.get(position);
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                if (image.isEmbedded()) {
                    // The tag is opened on the part of the path after its first four characters.
                    bitmap = new Tag(image.path.substring(4), true).getAlbumArt();
                } else if (image.local) {
                    bitmap = ImageCache.retrieveImageLocal(image.path);
                } else {
                    bitmap = ImageCache.retrieveImageRemote(image.path);
                }
            } catch (RuntimeException ignored) {
            }
            // Load failures are swallowed and leave the page blank.
            final Bitmap loaded = bitmap;
            // The activity is read once into a local, so a release on another thread between the
            // check and the call cannot turn it null.
            Activity a = activity;
            if (a != null && loaded != null) {
                // The bitmap is set on the UI thread, because views can only be changed there.
                a.runOnUiThread(() -> view.setImageBitmap(loaded));
            }
        }).start();
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void release() {
        activity = null;
    }
}
