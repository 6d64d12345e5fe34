/*
 * Lets the user pick album art for one album from four spinner sources: an image file from another
 * app (position 0), an AlbumArtSource for the album (1), an online search (2) or the album's
 * current local art (3). onCreate loads the album name, artist and art path for the album id in
 * the intent, builds the default search text and picks the starting spinner position. That
 * selection reaches onImageSelected, which starts the file picker or a background ArtFetchTask, or
 * shows the local file. Images appear in a ViewPager through ArtPagerAdapter. pageIndex tracks the
 * visible page for saving and deleting, and canEdit with albumArtPath decides which menu items
 * show.
 */
package prirelor.gmmp.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnPageChange;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.AppConstants;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtManager;
import prirelor.gmmp.data.art.AlbumNameFormatter;
import prirelor.gmmp.data.art.cache.ArtFile;
import prirelor.gmmp.data.art.ArtDatabase;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.events.MediaStoreUpdater;
import prirelor.gmmp.adapters.ArtPagerAdapter;
import prirelor.gmmp.artwork.AlbumArtSource;
import prirelor.gmmp.artwork.ArtImage;
import prirelor.gmmp.artwork.ArtSource;
import prirelor.gmmp.artwork.CoverArtSource;
import prirelor.gmmp.artwork.SearchArtSource;
import prirelor.gmmp.artwork.TagArtSource;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.FileDeleter;
import prirelor.gmmp.util.FileOperationListener;
import app.media2.FileUtils;
import prirelor.gmmp.util.ImageFileChecker;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.NetworkUtils;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.views.ArtDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ImageSelectorActivity extends BaseActivity {
	@InjectView(R.id.image_selector_spinner)
	Spinner m_Spinner;
	@InjectView(R.id.image_selector_search_layout)
	LinearLayout m_SearchLayout;
	@InjectView(R.id.image_selector)
	ViewPager m_ImageSelectorPager;
	@InjectView(R.id.search_edit_text)
	EditText m_SearchEditText;
	@InjectView(R.id.image_selector_powered_by_text)
	TextView m_PoweredByText;
	@InjectView(R.id.image_selector_hyperlink)
	TextView m_Hyperlink;

	AlbumArtManager artManager;
	long albumId;
	String album;
	String albumArtist;
	/**
	 * Null when the album has no local art; this picks the starting spinner position and hides
	 * delete and refresh.
	 */
	private String albumArtPath;
	/**
	 * Set by onImageSelectorPageSelected and read by saveArt and deleteArt to pick the image from
	 * the adapter.
	 */
	private int pageIndex;
	/**
	 * Starts as the artist followed by a space and the formatted album name, and is replaced by
	 * whatever the user searches for.
	 */
	String searchQuery;
	/**
	 * True only after the spinner lands on position 3, and false for the other sources; it
	 * controls which menu items onCreateOptionsMenu shows.
	 */
	private boolean canEdit;

	private ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper(this);
	/**
	 * Passed to FileDeleter by deleteArt to get the result of a deletion; dropped in onDestroy.
	 */
	private FileOperationListener fileListener = new ImageSelectorFileListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);
		ButterKnife.inject(this);

		// Set first so that every early finish below reports a cancel to the caller.
		setResult(RESULT_CANCELED);
		artManager = AlbumArtManager.getInstance();

		m_Spinner.setPrompt(getString(R.string.image_selector_prompt));
		pageIndex = 0;
		canEdit = true;

		String[] vals = getResources().getStringArray(R.array.image_selector_source_entries);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(ThemeManager.getInstance().getThemedContext(), R.layout.spinner_textitem,
				vals);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_Spinner.setAdapter(adapter);

		// The value is -1 when the intent has no album_id; it is passed on to the query unchanged.
		albumId = getIntent().getLongExtra("album_id", -1);

		MediaQuery dm = DataManager.getInstance().getMediaSource();
		if (dm == null) {
			Logger.error("ImageSelectorActivity", "Music source not found, closing ImageSelectorActivity");
			finish();
			return;
		}
		// Columns are read right away without moving the cursor, so this relies on the returned
		// cursor already sitting on the album row.
		Cursor c = dm.queryAlbum(this, albumId, new String[]{"album", "album_art",
				"albumartist"});

		if (c == null) {
			Logger.warn("ImageSelectorActivity", "Album info not found, closing ImageSelectorActivity");
			finish();
			return;
		}

		// The media source translates each logical column name before the index lookup.
		album = c.getString(c.getColumnIndex(dm.getColumnName("album")));
		albumArtPath = c.getString(c.getColumnIndex(dm.getColumnName("album_art")));
		albumArtist = c.getString(c.getColumnIndex(dm.getColumnName("albumartist")));
		c.close();

		searchQuery = albumArtist + " " + AlbumNameFormatter.format(album);

		// With no local art, the screen starts on source 1; otherwise it starts on 3 to show the
		// current file. The selection change fires onImageSelected, which loads the first images.
		if (albumArtPath == null) {
			m_Spinner.setSelection(1);
		} else {
			m_Spinner.setSelection(3);
		}
		setToolbarIcon((Drawable) null);
		setToolbarTitle(getString(R.string.album_art));
	}

	@Override
	protected void onStart() {
		super.onStart();

		lifecycleHelper.start();
	}

	@Override
	protected void onStop() {
		super.onStop();

		lifecycleHelper.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("ImageSelectorActivity", "onDestroy()");

		// The adapter is released before it is detached, because setAdapter(null) leaves no way to
		// reach it.
		ArtPagerAdapter adapter = (ArtPagerAdapter) m_ImageSelectorPager.getAdapter();
		if (adapter != null) {
			adapter.release();
		}

		m_ImageSelectorPager.setAdapter(null);
		artManager = null;
		fileListener = null;

		lifecycleHelper.release();
		// This runs the injector's reset, which nulls the bound view fields.
		ButterKnife.reset(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 100 is the request code used by pickImage.
		if (resultCode == RESULT_OK && requestCode == 100) {
			// User has picked an image. Transform URI to file path string
			Uri selectedImage = data.getData();
			String filePath = null;
			String scheme = selectedImage.getScheme();
			if (scheme != null) {
				if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
					// Content URIs are resolved to a path through FileUtils and file URIs give
					// their path directly; any other scheme leaves filePath null and takes the
					// error branch.
					filePath = FileUtils.getPath(this, selectedImage);
				} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
					filePath = selectedImage.getPath();
				}
			}
			if (filePath != null && ImageFileChecker.hasExtension(filePath, AppConstants.IMAGE_FILE_SUFFIXES)) {
				ArrayList<ArtImage> files = new ArrayList<ArtImage>();
				// The pager is replaced with a single page holding the picked file.
				files.add(new ArtImage(true, filePath, 200, 200));
				m_ImageSelectorPager.setAdapter(new ArtPagerAdapter(this, files));
			} else {
				Logger.error("ImageSelectorActivity", "Selected file is not an image");
				// A rejected pick switches the spinner back to the local-art entry.
				m_Spinner.setSelection(3);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The superclass has already restored the view hierarchy, so the EditText holds the text
		// it had before recreation, and that text becomes the query.
		EditText edit = (EditText) findViewById(R.id.search_edit_text);
		if (edit != null) {
			searchQuery = edit.getText().toString();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_image_select, menu);

		// Visibility table: while canEdit is true, save is hidden; while it is false or there is
		// no art path, delete and refresh are hidden. For example, search results (canEdit false)
		// show only save, and local art with a path shows only delete and refresh.
		if (canEdit) {
			MenuItem item = menu.findItem(R.id.menu_save);
			item.setVisible(false);
		}

		if (!canEdit || albumArtPath == null) {
			MenuItem item = menu.findItem(R.id.menu_delete);
			item.setVisible(false);
			item = menu.findItem(R.id.menu_refresh);
			item.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids return false without calling the superclass.
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				refreshArt();
				break;

			case R.id.menu_save:
				saveArt();
				break;

			case R.id.menu_delete:
				deleteArt();
				break;

			default:
				return false;
		}

		return true;
	}

	@Override
	public boolean navigateUpTo(Intent upIntent) {
		// Up navigation just closes the screen, and false reports that no up activity was started.
		finish();
		return false;
	}

	/**
	 * Opens an ArtDialog for the image on the current page, with ArtSaveCallback holding that
	 * image. A missing adapter or image, or any Throwable, closes the screen instead.
	 */
	protected void saveArt() {
		try {
			ArtPagerAdapter adapter = (ArtPagerAdapter) m_ImageSelectorPager.getAdapter();
			if (adapter == null) {
				finish();
				return;
			}

			ArtImage file = adapter.getImage(pageIndex);
			if (file == null) {
				finish();
				return;
			}

			ArtDialog dialog = new ArtDialog(this, new ArtSaveCallback(ImageSelectorActivity.this, file));
			dialog.setOnDismissListener(new DialogDismissListener(this));
			dialog.open();

		} catch (Throwable th) {
			Logger.exception("ImageSelectorActivity", th);
			finish();
		}
	}

	/**
	 * Deletes the file behind the current page only when it is not embedded and exists as a
	 * regular file. Any exception, for example from a missing adapter, is logged and the screen
	 * stays open.
	 */
	protected void deleteArt() {
		try {
			ArtPagerAdapter adapter = (ArtPagerAdapter) m_ImageSelectorPager.getAdapter();
			ArtImage file = adapter.getImage(pageIndex);

			ArtFile artFile = new ArtFile(file.path);
			if (!artFile.isEmbedded()) {
				File f = new File(artFile.getPath());
				if (f.exists() && f.isFile()) {
					FileDeleter.delete(ImageSelectorActivity.this, f, fileListener);
				}
			}
		} catch (Exception e) {
			Logger.exception("ImageSelectorActivity", e);
		}
	}

	/**
	 * Reachable only from the refresh item, which is hidden while albumArtPath is null. The path
	 * is rewritten with the current time in milliseconds, saved for the album, pushed to the media
	 * store and shown again.
	 */
	protected void refreshArt() {
		ArtFile artFile = new ArtFile(albumArtPath);
		albumArtPath = artFile.withTimestamp(Calendar.getInstance().getTime().getTime());

		updateArtPath(albumArtPath);
		MediaStoreUpdater.update(albumArtPath);

		showLocalArt(0);
	}

	/**
	 * The write happens in a transaction that is always ended in finally, whether or not
	 * setAlbumArt threw; the database is closed afterwards.
	 */
	final void updateArtPath(String albumArtPath) {
		ArtDatabase artDB = new ArtDatabase(this);

		try {
			artDB.beginTransaction();
			artDB.setAlbumArt(albumId, albumArtPath);
			artDB.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.exception("ImageSelectorActivity", e);
		} finally {
			artDB.endTransaction();
		}

		artDB.close();
	}

	/**
	 * Replaces the pager content with one page for albumArtPath and shows that path as the
	 * hyperlink text.
	 */
	private void showLocalArt(int position) {
		setHyperlinkText(position, albumArtPath);

		ArrayList<ArtImage> files = new ArrayList<ArtImage>();
		files.add(new ArtImage(true, albumArtPath, 200, 200));
		m_ImageSelectorPager.setAdapter(new ArtPagerAdapter(this, files));
	}

	@OnClick(R.id.search_clear_button)
	protected void onClickClear() {
		m_SearchEditText.setText("");
	}

	@OnClick(R.id.search_search_button)
	protected void onClickSearch() {
		searchQuery = m_SearchEditText.getText().toString();
		// An empty query does nothing, so the current pages and the keyboard stay as they are.
		if (!"".equals(searchQuery)) {
			SearchArtSource source = new SearchArtSource(false, Arrays.asList(new ArtSource[]{
					new TagArtSource(), new CoverArtSource()
			}));
			// Position 2 matches the search entry of the spinner.
			fetchArt(source, 2);
			FileDeleter.hideKeyboard(this, m_SearchEditText);
		}
	}

	private void setHyperlinkText(int position, String url) {
		// Skipped when the text views are not bound.
		if (m_PoweredByText != null && m_Hyperlink != null) {
			m_PoweredByText.setText("");
			m_Hyperlink.setText(url);
		}
	}

	/**
	 * Each call sets the image size from preferences, default "0", and runs a new ArtFetchTask on
	 * its own plain thread, so a fetch never blocks the UI thread.
	 */
	private void fetchArt(ArtSource source, int position) {
		if (source != null) {
			source.setImageSize(PrefUtil.getString(this, "gen_albumart_image_size",
					"0"));
			ArtFetchTask aft = new ArtFetchTask(this, source, position);
			new Thread(aft).start();
		}
	}

	@OnItemSelected(R.id.image_selector_spinner)
	public void onImageSelected(AdapterView<?> adapter, View view, int position, long id) {
		// Local art is shown only when a path exists; without one, position 3 leaves the pager as
		// it is.
		if (position == 3 && albumArtPath != null) {
			showLocalArt(position);
		}
		canEdit = (position == 3);

		// The search bar starts hidden and is shown only in the connected search case.
		int vis = View.GONE;
		ArtSource source = null;

		switch (position) {
			case 0:
				pickImage();
				break;

			case 1:
				source = new AlbumArtSource(getApplicationContext(), albumId);
				break;

			case 2:
				if (NetworkUtils.isConnected(getApplicationContext())) {
					vis = View.VISIBLE;
					source = new SearchArtSource(false, Arrays.asList(new ArtSource[]{
							new TagArtSource(), new CoverArtSource()
					}));
					m_SearchEditText.setText(searchQuery);
				} else {
					Logger.warn("ImageSelectorActivity", "No network connectivity");
					canEdit = false;
					// Without a network, the spinner moves to local art, which calls this method
					// again with position 3.
					m_Spinner.setSelection(3);
				}
				break;

			case 3:
			default:
				break;
		}

		// Rebuilds the menu so that the new canEdit takes effect.
		invalidateOptionsMenu();
		m_SearchLayout.setVisibility(vis);
		if (source != null) {
			fetchArt(source, position);
		}
	}

	private void pickImage() {
		try {
			// The chosen image comes back in onActivityResult under request code 100; if no app
			// can handle the intent, the exception is logged.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 100);

		} catch (Exception e) {
			Logger.exception("ImageSelectorActivity", e);
		}
	}

	@OnPageChange(R.id.image_selector)
	public void onImageSelectorPageSelected(int position) {
		pageIndex = position;
	}
}
