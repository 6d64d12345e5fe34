/*
 * Supplies square image views for a Gallery, one per entry in a list of image descriptions, and
 * fills each view by loading its bitmap on a new background thread. A bitmap can come from the
 * album art embedded in a local file (a "EMB|" prefix), from a local image, or from a remote
 * address. A remote bitmap is saved to a temporary disk cache, and its list entry is replaced on
 * the UI thread with a local description, so later loads read it from disk. Built views are kept
 * in a 10-entry cache keyed by position. The context must be an Activity, because results are
 * posted back through runOnUiThread.
 */
package prirelor.gmmp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.LRUCache;
import prirelor.gmmp.data.ImageCache;
import prirelor.gmmp.data.TempImageCache;
import prirelor.gmmp.search.IImageSearch.ImageInfo;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.ViewUtil;

import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {

	private static final String TAG = "ImageGalleryAdapter"; 
	private Context m_Context;
	/**
	 * Views keyed by gallery position, at most 10 at a time; removing an entry detaches its
	 * drawable so the view no longer holds the bitmap.
	 */
	private LRUCache<Integer, ImageView> m_ViewCache;
	private ArrayList<ImageInfo> m_Images;
	private TempImageCache m_TempImageCache;
	int m_GalleryItemBackground;
	
	public ImageGalleryAdapter(Context TheContext, ArrayList<ImageInfo> Images) {
		m_Context = TheContext;
		m_Images = Images;
		m_ViewCache = new LRUCache<Integer, ImageView>(10) {
			protected void entryRemoved(boolean evicted, Integer key, ImageView oldValue, ImageView newValue) {
				if (oldValue != null) {
					try {
						Drawable draw = oldValue.getDrawable();
						if (draw != null) 
							draw.setCallback(null);
						oldValue.setImageDrawable(null);
					} catch (Exception ex) {
						GMLog.e(TAG, ex);
					}
				}
			}
		};
		m_TempImageCache = new TempImageCache(m_Context);
			        
		// Reads the first attribute of the styleable as the item background resource, or 0 if it
		// is unset; the array must be recycled after reading.
		TypedArray attrs = m_Context.obtainStyledAttributes(R.styleable.ImageGalleryStyleable);
		m_GalleryItemBackground = attrs.getResourceId(0, 0);
		attrs.recycle();
	}
	
	@Override
	protected void finalize() {
		m_ViewCache.evictAll();
		m_TempImageCache.destroy();
	}

	@Override
	public int getCount() {
		return m_Images.size();
	}

	@Override
	public Object getItem(int position) {
		return m_Images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A cached view is returned unchanged, so its position is not loaded again and convertView
		// is ignored.
		ImageView iv = m_ViewCache.get(position);
		if (iv == null) {
			ImageView v;
			
			if (convertView == null) {
				v = new ImageView(m_Context);
			} else {
				v = (ImageView)convertView;
			}
			
			final ImageInfo info = m_Images.get(position);
			
			// Items are square and sized by the parent's shorter side; for example, a 480x320
			// gallery gives 320x320 items.
			final int size = Math.min(parent.getWidth(), parent.getHeight());
			v.setLayoutParams(new Gallery.LayoutParams(size, size));
			v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			v.setBackgroundResource(m_GalleryItemBackground);
			// The view is cached before loading starts, so a repeated getView for this position
			// reuses it and does not start a second thread.
			m_ViewCache.put(position, v);
			
			final ImageView view = v;
			final int pos = position;
			
			Runnable task = new Runnable() {				
				public void run() {
					Bitmap bmp = null;
					
					try {
						if (info.Uri != null) {
							if (info.Local) {
								// The text after "EMB|" is opened as a Tag and its album art is
								// used; the tag is closed in finally even if reading the art
								// throws.
								if (info.Uri.startsWith("EMB|")) {
									Tag tag = new Tag(info.Uri.substring("EMB|".length()), true);
									try {
										bmp = tag.getAlbumArt();
									} finally {
										tag.close();
									}
								} else {
									bmp = ImageCache.retrieveImageLocal(info.Uri);
								}
							} else {
								bmp = ImageCache.retrieveImageRemote(info.Uri); 
								if (bmp != null) {
									// Save to disk
									try {
										// The file is named "temp" plus the position, and the
										// entry becomes a local ImageInfo with the bitmap's size;
										// the list is changed on the UI thread.
										String uri = m_TempImageCache.save(bmp, "temp" + pos);
										final ImageInfo new_info = new ImageInfo(true, uri, bmp.getWidth(), bmp.getHeight());
										((Activity)m_Context).runOnUiThread(new Runnable() {
											public void run() {
												m_Images.set(pos, new_info);
											}
										});
									} catch (Exception ex) {
										GMLog.e(TAG, ex);
									}
								}
							}
						}
					} catch (OutOfMemoryError e) {
						((Activity)m_Context).runOnUiThread(new Runnable() {
							public void run() {
								m_ViewCache.evictAll();
							}
						});
						bmp = null;
					}
					
					final Bitmap final_bmp = bmp;
					if (final_bmp != null) {
						((Activity)m_Context).runOnUiThread(new Runnable() {
							public void run() {
								ViewUtil.setImageBitmap(view, final_bmp);
								view.refreshDrawableState();
							}
						});
					}
				}
			};
			
			new Thread(task).start();
			iv = v;
		}
		
		return iv;
	}

}
