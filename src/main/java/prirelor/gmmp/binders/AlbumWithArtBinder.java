/*
 * Binds album rows: text columns are set at once and album art is looked up on a background
 * TaskProcessor. The image view's tag holds the album id being shown. The task rechecks the tag
 * after each slow step and drops the result if the view was rebound to another album. Art comes
 * from an "EMB|" embedded-art reference, a path found by AlbumArtFinder, or the first track's
 * embedded art, and the bitmap is posted back to the UI thread.
 */
package prirelor.gmmp.binders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.AlbumArtFinder;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ImageCache;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.ViewUtil;

import java.util.ArrayList;

public class AlbumWithArtBinder implements ICursorBinder
{
	private Context m_Context;

	private TaskProcessor m_TaskProcessor;

	public AlbumWithArtBinder(Context TheContext)
	{
		m_Context = TheContext;

		m_TaskProcessor = new TaskProcessor(24);
		m_TaskProcessor.setPriority(19);
		m_TaskProcessor.setThreadLimit(4);
	}

	@Override
	public void destroy()
	{
		// Shutdown runs on its own thread so destroy returns at once. Tasks still running may then
		// find m_Context null, which the posting step checks.
		Runnable destroy = new Runnable()
		{
			@Override
			public void run()
			{
				m_TaskProcessor.shutdown();
				m_Context = null;
				m_TaskProcessor = null;
			}
		};
		new Thread(destroy).start();
	}

	// All columns but the last are read as strings; index 4 holds the album id
	@Override
	public Object[] getValuesFromCursor(Cursor TheCursor, int[] From)
	{
		Object[] from_values = new Object[From.length];
		
		for (int i = 0; i < From.length - 1; i++)
			from_values[i] = TheCursor.getString(From[i]);

		from_values[4] = (Long)TheCursor.getLong(From[4]);
		
		return from_values;
	}

	@Override
	public void bindView(View V, int[] To, Object[] Values)
	{
		assert(To.length != 4);

		// Only the text columns are bound; To[3] is the image view.
		for (int i = 0; i < To.length - 2; i++)
		{
			TextView tv = (TextView) SkinUtils.findViewById(V, To[i]);
			tv.setText((String) Values[i]);
		}

		final String album = (String) Values[0];
		final String artist = (String) Values[1];
		final String album_art = (String) Values[3];
		final long album_id = (Long) Values[4];

		final ImageView image_view = (ImageView) SkinUtils.findViewById(V, To[3]);
		// The tag lets background work detect that this recycled view now shows a different album.
		image_view.setTag(album_id);
		// The placeholder cover shows until art is found.
		ViewUtil.setImageResource(image_view, SkinUtils.getRemoteId(R.drawable.album_cover_list));

		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				if (((Long) image_view.getTag()) == album_id)
				{
					String local_album_art = album_art;
					Bitmap embedded_art = null;
					ImageCache cache = ImageCache.getInstance();

					// The text after the 4-character "EMB|" prefix names the source used to build
					// the Tag.
					if (local_album_art != null && local_album_art.startsWith("EMB|"))
					{
						Tag tag = new Tag(local_album_art.substring(4));

						embedded_art = cache.retrieveEmbeddedArtThumbnail(tag);
					}
					else
					{
						if (local_album_art == null)
						{
							// Auto-download is off unless the preference is set.
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);

							local_album_art = AlbumArtFinder.findAlbumArt(
								m_Context,
								album_id,
								artist, album, 
								prefs.getBoolean("gen_albumart_autodownload", false), true);

							// Rechecks after the slow lookup, since the view may have been rebound
							// meanwhile.
							if (((Long) image_view.getTag()) != album_id)
								return;

							if (local_album_art == null)
							{
								// Last resort is the embedded art of the album's first track.
								IMusicSource source = DataManager.getInstance().getMusicSource();
								if (source != null)
								{
									ArrayList<ITrack> tracks = source.getTrackListFromAlbumSelection(m_Context, album_id);
									if (tracks.size() > 0)
									{
										ITrack the_track = tracks.get(0);
										Tag tag = new Tag(the_track.toString());
										embedded_art = cache.retrieveEmbeddedArtThumbnail(tag);
									}
								}
							}
						}
					}

					if (((Long) image_view.getTag()) != album_id)
						return;

					// && binds tighter than ||, so this means either a non-empty path or embedded
					// art.
					if (local_album_art != null && !"".equals(local_album_art) || embedded_art != null)
					{
						final Bitmap image;
						// Embedded art takes precedence over a path.
						if (embedded_art != null)
							image = embedded_art;
						else
							image = cache.retrieveThumbnail(local_album_art);

						if (image != null &&
							m_Context != null)
						{
							((Activity) m_Context).runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// A final check on the UI thread: the view must still show
									// this album and still be attached.
									if (album_id == (Long) image_view.getTag() &&
										image_view.getParent() != null)
									{
										ViewUtil.setImageBitmap(image_view, image);
									}
								}
							});
						}
					}
				}
			}
		};

		m_TaskProcessor.addTask(task, true);
	}

	@Override
	public void resetView(View V, int[] To)
	{
		// Only text is reset; the image is left until the next bind sets the placeholder.
		for (int i = 0; i < To.length - 2; i++)
		{
			TextView tv = (TextView) SkinUtils.findViewById(V, To[i]);
			tv.setText("-");
		}
	}
}
