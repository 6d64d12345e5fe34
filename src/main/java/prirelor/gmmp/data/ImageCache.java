package prirelor.gmmp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import prirelor.gmmp.MusicServiceActionHelper;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * create() sets and replaces the single instance; getInstance() returns null until it has been
 * called.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	/**
	 * The maximum size used when loading a full image.
	 */
	private static final int MAX_IMAGE_SIZE = 800;
	private static final int THUMBNAIL_SIZE = 100;

	private static final String ALBUMART_CACHE_LOCATION_DEFAULT = "/albumart/";
	private static final String ALBUMART_THUMBNAIL_LOCATION = "/thumbnail/";
	private static final String ALBUMART_TEMP_CACHE_LOCATION = "/albumart/temp/";

	private static final String PREF_ALBUMART_USE_LOSSLESS = "gen_albumart_lossless";
	private static final String PREF_ALBUMART_IMAGE_QUALITY = "gen_albumart_image_quality";
	private static final String PREF_ALBUMART_CACHE_LOCATION = "gen_albumart_cache_location";

	private static ImageCache s_Instance;

	private Context m_Context;

	protected String m_CachePath;
	private boolean m_UsePNG;

	public static void create(Context context) {
		s_Instance = new ImageCache(context);
	}

	public static ImageCache getInstance() {
		return s_Instance;
	}

	/**
	 * Any failure while setting up is rethrown without its cause; the cause is only logged.
	 */
	protected ImageCache(Context context) {
		try {
			m_Context = context.getApplicationContext();
			initCache(context);
		} catch (Exception ex) {
			GMLog.e(TAG, "failed to initialize cache", ex);
			throw new RuntimeException("Failed to initial ImageCache");
		}
	}

	protected void initCache(Context context) {
		GMLog.v(TAG, "initCache()");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Use the external storage if it is mounted, otherwise the data
		// folder.
		String cache_path = Environment.getDataDirectory().getPath() + "/data/";
		// Example: with storage mounted the base is "<external>/gmmp/", and the temp folder
		// becomes "<external>/gmmp//albumart/temp/". File collapses the double slash.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File external_dir = Environment.getExternalStorageDirectory();
			cache_path = external_dir.getPath() + "/gmmp/";
		}

		// Ensure temp folder - this covers the GMMP folder as well.
		File temp_dir = new File(cache_path + ALBUMART_TEMP_CACHE_LOCATION);
		if (!temp_dir.exists()) {
			temp_dir.mkdirs();
		}

		// An empty preference counts as unset. A custom folder that cannot be created falls back
		// to the default path.
		m_CachePath = prefs.getString(PREF_ALBUMART_CACHE_LOCATION, cache_path + ALBUMART_CACHE_LOCATION_DEFAULT);
		if (m_CachePath.equals("")) {
			m_CachePath = cache_path + ALBUMART_CACHE_LOCATION_DEFAULT;
		} else {
			// Ensure the folder exists
			try {
				File cache_file = new File(m_CachePath);

				if (!cache_file.exists()) {
					if (!cache_file.mkdirs()) {
						// If we fail, use the default cache path
						m_CachePath = cache_path + ALBUMART_CACHE_LOCATION_DEFAULT;
					} else {
						// Make a .nomedia file to prevent other media apps from
						// scanning.
						File nomedia_file = new File(cache_file, ".nomedia");
						// The .nomedia file is made only when this call created a custom folder,
						// never in the default one.
						nomedia_file.createNewFile();
					}
				}
			} catch (Exception ex) {
				m_CachePath = cache_path + ALBUMART_CACHE_LOCATION_DEFAULT;
			}
		}

		// Read once at setup, so changing the preference only takes effect on a new instance.
		m_UsePNG = prefs.getBoolean(PREF_ALBUMART_USE_LOSSLESS, false);
	}

	public String getCachePath() {
		return m_CachePath;
	}

	/**
	 * Download the file and return it as a Bitmap.
	 * 
	 * @param url
	 */
	public static Bitmap retrieveImageRemote(String url) {
		GMLog.v(TAG, "retrieveImageRemote()");

		InputStream in = null;
		try {
			URL remote_url = new URL(url);
			URLConnection conn = remote_url.openConnection();
			conn.setUseCaches(true);
			in = conn.getInputStream();

			// Returns null if the download fails, the data is not an image, or memory runs out.
			return BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e) {
			GMLog.e(TAG, e.getMessage());
		} catch (IOException ex) {
			GMLog.e(TAG, ex.getMessage() + " " + url);
		} catch (OutOfMemoryError ex) {
			GMLog.e(TAG, ex.getMessage() + " " + url, ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		return null;
	}

	/**
	 * Obtain a Bitmap stored locally.
	 * 
	 * @param filename
	 *            The filename.
	 * @param max_width
	 *            The maximum width of the Bitmap.
	 * @param max_height
	 *            The maximum height of the Bitmap.
	 * @return The decoded Bitmap, or null.
	 */
	public static Bitmap retrieveImageLocal(String filename, int max_width, int max_height) {
		GMLog.v(TAG, "retrieveImageLocal()");

		// Attempt to load the image
		Bitmap bmp = null;
		File local_file = new File(filename);
		if (local_file.exists()) {
			// A width or height of zero or less means the thumbnail size.
			if (max_width <= 0) {
				max_width = THUMBNAIL_SIZE;
			}

			if (max_height <= 0) {
				max_height = THUMBNAIL_SIZE;
			}

			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// This pass reads only the dimensions, without decoding pixels.
				opt.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(filename, opt);

				int scale = 1;
				if (opt.outHeight > max_height || opt.outWidth > max_width) {
					// The scale is 2 to the rounded log2(longer side / limit). Example: a
					// 1600x1200 image with limit 800 gives log2(2) = 1, scale 2, 800x600. A 1000px
					// side gives log2(1.25) ≈ 0.32, which rounds to 0, so scale 1 and the image
					// stays above the limit.
					final double inv_log_2 = 1.0 / Math.log(0.5);

					double scale_factor = (double) Math.max(max_width, max_height) / Math.max(opt.outHeight, opt.outWidth);
					scale_factor = Math.log(scale_factor) * inv_log_2;

					scale = (int) Math.pow(2.0, (int) Math.round(scale_factor));
				}

				BitmapFactory.Options opt2 = new BitmapFactory.Options();
				opt2.inSampleSize = scale;

				bmp = BitmapFactory.decodeFile(filename, opt2);
			} catch (Exception ex) {
				GMLog.e(TAG, "Decoding image error: " + filename, ex);
			} catch (OutOfMemoryError ex) {
				GMLog.e(TAG, ex.getMessage() + " " + filename, ex);
			}
		}

		return bmp;
	}

	/**
	 * Obtain the Bitmap stored locally, limited to the maximum image size.
	 * 
	 * @param filename
	 * @return The decoded Bitmap, or null.
	 */
	public static Bitmap retrieveImageLocal(String filename) {
		return retrieveImageLocal(filename, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
	}

	/**
	 * Save a Bitmap to the default cache path.
	 * 
	 * @param bmp
	 * @param name
	 * @return The saved file path, or null.
	 */
	public String save(Bitmap bmp, String name) {
		File file_path = new File(m_CachePath);

		return save(bmp, file_path, name);
	}

	public String save(Bitmap bmp, File save_path, String name) {
		String result = null;

		if (bmp != null) {
			// Create the filename, remove invalid file chars first and
			// replace whitespace with _
			String saved_filename = StringUtil.removeInvalidChars(name);
			saved_filename = StringUtil.replaceWhitespaceWithUnderscore(saved_filename);

			// Caps the base name at 240 characters, so with the extension the name is at most 244.
			if (saved_filename.length() > 240) {
				saved_filename = saved_filename.substring(0, 240);
			}

			// The extension follows the format chosen at setup; exists() checks for both.
			if (m_UsePNG) {
				saved_filename += ".png"; // Will be Lossless PNG
			} else {
				saved_filename += ".jpg"; // Will be JPEG
			}

			File save_file = new File(save_path, saved_filename);
			result = save(bmp, save_file);
		}

		return result;
	}

	private String save(Bitmap bmp, File save_file) {
		String result = null;

		GMLog.d(TAG, "Saving image " + save_file.toString());

		FileOutputStream out = null;
		try {
			// Create path
			File parent = save_file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}

			// Create the stream
			out = new FileOutputStream(save_file);

			// Quality is obtained from the prefs
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
			// Quality defaults to 100. The PNG encoder does not use it.
			int image_quality = prefs.getInt(PREF_ALBUMART_IMAGE_QUALITY, 100);

			if (m_UsePNG) {
				// Quality is ignored for PNG, but just in case something
				// changes...
				GMLog.v(TAG, "Saving PNG @ quality " + image_quality);
				bmp.compress(Bitmap.CompressFormat.PNG, image_quality, out);
			} else {
				GMLog.v(TAG, "Saving JPEG @ quality " + image_quality);
				bmp.compress(Bitmap.CompressFormat.JPEG, image_quality, out);
			}

			out.flush();
			out.close();
		} catch (FileNotFoundException ex) {
			GMLog.e(TAG, ex);
			return result;
		} catch (IOException e) {
			GMLog.e(TAG, e.getMessage());
			return result;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}

		// A path is returned only after the stream was written and closed; any failure above gives
		// null.
		result = save_file.toString();

		return result;
	}

	/**
	 * Check if the specified filename exists in the default cache directory.
	 * 
	 * @param file
	 * @return The path of the cached file, or null.
	 */
	public String exists(String file) {
		File file_path = new File(m_CachePath);
		return exists(file, file_path);
	}

	/**
	 * Check if the specified filename exists in the specified directory.
	 * 
	 * @param file
	 *            The file name to look for
	 * @param cache_path
	 *            The directory to look in.
	 */
	public String exists(String file, File cache_path) {
		String result = null;

		// A null or empty name returns null without touching the disk.
		if (file != null && !"".equals(file)) {
			String filename = StringUtil.removeInvalidChars(file);
			filename = StringUtil.replaceWhitespaceWithUnderscore(filename);

			if (filename.length() > 240) {
				filename = filename.substring(0, 240);
			}

			// Try PNG first, then default to JPG
			File save_file = new File(cache_path, filename + ".png");

			if (save_file.exists()) {
				result = save_file.getPath();
			} else {
				save_file = new File(cache_path, filename + ".jpg");

				if (save_file.exists()) {
					result = save_file.getPath();
				}
			}
		}

		return result;
	}

	public Bitmap retrieveThumbnail(String filename) {
		File t_cache = new File(m_CachePath + ALBUMART_THUMBNAIL_LOCATION);

		// Ensure folder exists
		if (!t_cache.exists()) {
			t_cache.mkdirs();
		}

		// Thumbnails are keyed by a hash of the source path. On a cache miss the thumbnail is made
		// and stored.
		String hash_string = generateThumbnailFilename(filename);
		String img_filename = exists(hash_string, t_cache);

		Bitmap result_image = null;
		if (img_filename == null) {
			// Create thumbnail
			result_image = retrieveImageLocal(filename, THUMBNAIL_SIZE, THUMBNAIL_SIZE);

			if (result_image != null) {
				save(result_image, t_cache, hash_string);
			}
		} else {
			// A cached thumbnail is already small, so the full-size limit leaves its scale at 1.
			result_image = retrieveImageLocal(img_filename);
		}

		return result_image;
	}

	public Bitmap retrieveEmbeddedArtThumbnail(Tag song) {
		Bitmap thumbnail_bitmap = null;

		String filename = song.getFilename();
		thumbnail_bitmap = retrieveThumbnail(filename);

		// No cached thumbnail, and the file itself did not decode as an image, so the embedded art
		// bytes are used.
		if (thumbnail_bitmap == null) {
			byte[] raw_album_art = song.getAlbumArtRaw();

			if (raw_album_art != null) {
				thumbnail_bitmap = saveEmbeddedArtThumbnail(filename, raw_album_art);
			}
		}

		return thumbnail_bitmap;
	}

	public Bitmap saveEmbeddedArtThumbnail(String filename, byte[] art_bytes) {
		Bitmap thumbnail_bitmap = null;

		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(art_bytes, 0, art_bytes.length, opt);

			int scale = 1;
			// Example: 500x500 art gives log2(5) ≈ 2.32, which rounds to 2, so scale 4 and
			// 125x125.
			if (opt.outHeight > THUMBNAIL_SIZE || opt.outWidth > THUMBNAIL_SIZE) {
				final double inv_log_2 = 1.0 / Math.log(0.5);

				double scale_factor = (double) THUMBNAIL_SIZE / Math.max(opt.outHeight, opt.outWidth);
				scale_factor = Math.log(scale_factor) * inv_log_2;

				scale = (int) Math.pow(2.0, (int) Math.round(scale_factor));
			}

			BitmapFactory.Options opt2 = new BitmapFactory.Options();
			opt2.inSampleSize = scale;

			thumbnail_bitmap = BitmapFactory.decodeByteArray(art_bytes, 0, art_bytes.length, opt2);

			File t_cache = new File(m_CachePath + ALBUMART_THUMBNAIL_LOCATION);

			// Ensure folder exists
			if (!t_cache.exists()) {
				t_cache.mkdirs();
			}

			String hash_string = generateThumbnailFilename(filename);

			if (thumbnail_bitmap != null) {
				save(thumbnail_bitmap, t_cache, hash_string);
			}
		} catch (Throwable tr) {
			GMLog.e(TAG, tr);
		}

		return thumbnail_bitmap;
	}

	/**
	 * Create and save the thumbnail
	 * 
	 * @param filename
	 */
	public void refreshThumbnail(String filename) {
		// Always decodes again and overwrites any existing thumbnail.
		if (filename != null) {
			File t_cache = new File(m_CachePath + ALBUMART_THUMBNAIL_LOCATION);

			// Ensure folder exists
			if (!t_cache.exists()) {
				t_cache.mkdirs();
			}

			String hash_string = generateThumbnailFilename(filename);

			Bitmap result_image = retrieveImageLocal(filename, THUMBNAIL_SIZE, THUMBNAIL_SIZE);

			if (result_image != null) {
				save(result_image, t_cache, hash_string);
			}
		} else {
			GMLog.w(TAG, "refreshThumbnail: Filename is null");
		}
	}

	public String thumbnailExists(String file) {
		File t_cache = new File(m_CachePath + ALBUMART_THUMBNAIL_LOCATION);
		return exists(file, t_cache);
	}

	public static String generateThumbnailFilename(String filename) {
		File img_file = new File(filename);

		// Two decimal hashes are joined with no separator, for example -12 and 345 give "-12345".
		// The same path always gives the same name.
		return img_file.getName().hashCode() + "" + img_file.getPath().hashCode();
	}

	/**
	 * Clear all the saved art files in the cache path.
	 */
	public void clearCache(MusicService ms) {
		File cache_path = new File(m_CachePath);

		// Deletes everything under the cache path, including the thumbnail folder.
		MusicServiceActionHelper.recursiveDelete(ms, cache_path);
	}
}
