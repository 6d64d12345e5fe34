/*
 * Feeds a Gallery with one ImageView per skin, reading each skin's preview from its metadata
 * Bundle. An internal skin's preview comes from this app's resources, and any other skin's preview
 * comes from its installed package's resources. Loaded previews are cached by the hash code of the
 * skin's package name, so scrolling back reuses them.
 */
package prirelor.gmmp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import prirelor.gmmp.core.LRUCache;
import prirelor.gmmp.util.GMLog;

import java.util.ArrayList;

public class SkinGalleryAdapter extends BaseAdapter
{
	private static final String TAG = "SkinGalleryAdapter";

	/**
	 * Keyed by the hash code of the skin's package name.
	 */
	private LRUCache<Integer, Drawable> m_ImageCache = new LRUCache<Integer, Drawable>(10);

	private ArrayList<Bundle> m_Skins;
	private Context	m_Context;
	private PackageManager m_PkgMgr;
	
	//--------------------------------------------------------------------------
	public SkinGalleryAdapter(Context TheContext, ArrayList<Bundle> Skins)
	{
		m_Skins = Skins;
		m_Context = TheContext;
		m_PkgMgr = TheContext.getPackageManager();
	}
	
	//--------------------------------------------------------------------------
	@Override
	public int getCount()
	{
		return m_Skins.size();
	}

	//--------------------------------------------------------------------------
	@Override
	public Object getItem(int position)
	{
		return m_Skins.get(position);
	}

	//--------------------------------------------------------------------------
	@Override
	public long getItemId(int position)
	{
		// Item ids are simply positions.
		return position;
	}

	//--------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView img;

		if (convertView != null)
			img = (ImageView)convertView; 
		else
			img = new ImageView(m_Context);
		// Clears a recycled view first, so a failed load shows nothing instead of another skin's
		// preview.
		img.setImageDrawable(null);

		img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bundle meta_data = m_Skins.get(position);
		
		// Missing is_internal is treated as an external skin.
		boolean internal_skin = meta_data.getBoolean("prirelor.gmmp.skins.is_internal", false);
		String package_name = meta_data.getString("prirelor.gmmp.skins.package");
		int preview_res_id = meta_data.getInt("prirelor.gmmp.skins.preview");
		
		try
		{
			Drawable preview = m_ImageCache.get(package_name.hashCode());

			if (preview == null)
			{
				if (internal_skin)
				{
					// Internal resources only
					Resources res = m_Context.getResources();
					preview = res.getDrawable(preview_res_id);
				}
				else
				{
					// External Resources
					Resources res = m_PkgMgr.getResourcesForApplication(package_name);
					preview = res.getDrawable(preview_res_id);
				}
			}
			
			if (preview != null)
			{
				m_ImageCache.put(package_name.hashCode(), preview);

				// Final copies for the Runnable. The cast below requires the context to be an
				// Activity.
				final ImageView view = img;
				final Drawable drawable = preview;
				((Activity)m_Context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						view.setImageDrawable(drawable);						
					}
				});
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			GMLog.e(TAG, e);
		}
		catch (OutOfMemoryError e)
		{
			// A preview too large to load is logged and the empty view is still returned.
			GMLog.e(TAG, e);	
		}
		
		return img;
	}
}
