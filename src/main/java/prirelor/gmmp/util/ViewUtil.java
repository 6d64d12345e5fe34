/*
 * Static view helpers that swap image and background drawables, ask before a file delete, and
 * request navigation to another screen. Every image and background setter first clears the
 * callback of the drawable already on the view, through clearDrawable or clearBackgroundDrawable,
 * and then sets the new one. An OutOfMemoryError in any of them is only logged. The delete helper
 * passes the file to its listener either at once or after a yes in a dialog, depending on a stored
 * preference. Navigation is asked for by a broadcast rather than by starting an activity.
 */
package prirelor.gmmp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import prirelor.gmmp.R;

import java.io.File;

public class ViewUtil
{
	private final static String TAG = "ViewUtil";
	
	/**
	 * Callback that receives the file the user agreed to delete; the helper below never deletes
	 * anything itself.
	 */
	public interface OnDeleteFileConfirmedListener
	{
		public void onDeleteFileConfirmed(File DeleteFile);
	}

	// Clears the callback of the old drawable before setting the new one
	// and catches out of memory errors
	public static void setImageResource(ImageView TheImage, int Resource)
	{
		try
		{
			// Detach the outgoing drawable first so it stops calling back into this view once it
			// is replaced.
			clearDrawable(TheImage);
			TheImage.setImageResource(Resource);
		}
		catch (OutOfMemoryError e)
		{
			// The error is only logged, so the caller gets no failure signal, and the view may
			// keep its old drawable with its callback already cleared.
			GMLog.e(TAG, "Image failed to load. Out of memory");
		}
	}
	
	public static void setImageDrawable(ImageView TheImage, Drawable Image)
	{
		try
		{
			clearDrawable(TheImage);
			TheImage.setImageDrawable(Image);
		}
		catch (OutOfMemoryError e)
		{
			GMLog.e(TAG, "Image failed to load. Out of memory");
		}
	}

	public static void setImageBitmap(ImageView TheImage, Bitmap Image)
	{
		try
		{
			clearDrawable(TheImage);
			// A null bitmap clears the image through setImageDrawable(null) instead of being
			// passed to setImageBitmap.
			if (Image != null)
			{
				TheImage.setImageBitmap(Image);
			}
			else
			{
				TheImage.setImageDrawable(null);
			}
		}
		catch (OutOfMemoryError e)
		{
			GMLog.e(TAG, "Image failed to load. Out of memory");
		}		
	}
	
	// Release any drawables currently on the image before switching the drawables
	// by clearing their callback.  Call this while recycling rows.
	public static void clearDrawable(ImageView TheView)
	{
		Drawable draw = TheView.getDrawable();
		
		if (draw != null)
		{
			draw.setCallback(null);			
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View TheView, Drawable backImage)
	{		
		try
		{
			clearBackgroundDrawable(TheView);
			TheView.setBackgroundDrawable(backImage);
		}
		catch (OutOfMemoryError e)
		{
			GMLog.e(TAG, "Image failed to load. Out of memory");
		}	
	}
	
	public static void setBackgroundResource(View TheView, int resourceid)
	{
		try
		{
			clearBackgroundDrawable(TheView);		
			TheView.setBackgroundResource(resourceid);
		}
		catch (OutOfMemoryError e)
		{
			GMLog.e(TAG, "Image failed to load. Out of memory");
		}		
	}
	
	public static void clearBackgroundDrawable(View TheView)
	{
		// Same detaching as clearDrawable, applied to the view's background instead of its image.
		Drawable draw = TheView.getBackground();
		
		if (draw != null)
		{
			draw.setCallback(null); 
		}
	}
	
	public static void showFileDeleteConfirmView(Context TheContext, final File FileToDelete, final OnDeleteFileConfirmedListener OnDeleteListener)
	{
		SharedPreferences TheSettings = PreferenceManager.getDefaultSharedPreferences(TheContext);
		// The preference defaults to false, so the dialog is shown unless the user has turned
		// confirmation off.
		boolean no_confirm = TheSettings.getBoolean("browser_delete_without_confirmation", false);
		
		if (no_confirm)
		{
			// The listener runs synchronously, before this method returns.
			OnDeleteListener.onDeleteFileConfirmed(FileToDelete);
		}
		else
		{		
			AlertDialog.Builder builder = new AlertDialog.Builder(TheContext);
	
			if (FileToDelete.isDirectory())
			{			
				builder.setTitle(TheContext.getString(R.string.delete_folder));
			}
			else
			{
				builder.setTitle(TheContext.getString(R.string.delete_file));
			}
			
			// The message pairs the delete string with the absolute path, so the user sees exactly
			// which entry is affected.
			builder.setMessage(TheContext.getString(R.string.delete) + " " + FileToDelete.getAbsolutePath());
			builder.setPositiveButton(TheContext.getString(R.string.comp_yes), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int item)
				{
					OnDeleteListener.onDeleteFileConfirmed(FileToDelete);
				}							
			});
			// The negative button has no listener: the dialog just closes and the callback is
			// never invoked.
			builder.setNegativeButton(TheContext.getString(R.string.comp_no), null);
			
			builder.create().show();
		}
	}	

	public static void navigateToActivity(Context TheContext, Class<?> ActivityClass) 
	{
		Intent new_intent = new Intent();
		new_intent.setAction("prirelor.gmmp.action.NAVIGATE");
		// Only the fully qualified class name is sent; the screen opens only if some receiver
		// registered for this action acts on it.
		new_intent.putExtra("ActivityName", ActivityClass.getName());
		TheContext.sendBroadcast(new_intent);
	}	
	
}
