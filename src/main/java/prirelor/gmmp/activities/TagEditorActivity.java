/*
 * Edits audio tags for a genre, artist, album, track or a folder's album. onCreate picks a layout
 * from the editor_type extra, binds each checkbox to its text field, and fills the fields either
 * from the media query or from tags read out of audio files. On save, startSave reads back only
 * the ticked fields, where an unticked field becomes null, and passes them to a task for that
 * editor type, run inside an ArtDialog whose dismissal goes to a SaveDismissListener. Errors
 * raised while saving come back through handleSaveError. The media query and art database acquired
 * in onCreate are released together in onDestroy.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.ArtDatabase;
import prirelor.gmmp.data.cache.DataCache;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.data.model.FileTrack;
import prirelor.gmmp.data.model.LibraryTrack;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.exceptions.SaveException;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.ActivityResultHelper;
import app.util.AudioFileFilter;
import prirelor.gmmp.util.FileDeleter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.TagWriter;
import prirelor.gmmp.views.ArtDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class TagEditorActivity extends BaseActivity {

    /**
     * Chooses both the layout loaded in onCreate and the dialog used in startSave; it defaults to
     * 1 when the intent has no editor_type extra.
     */
    private int editorType;
    /**
     * -1 means no id was passed, and onCreate then resolves the id from filename through the media
     * query.
     */
    long itemId;
    /**
     * Starts as the intent's filename; loadTrackTags may replace it with a FileTrack's path or
     * null, and showTrackDialog derives isFile from it.
     */
    String filename;
    Hashtable pendingValues;

    ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper(this);

    MediaQuery musicSource;
    DataCache dataCache;
    View rootView;

    /**
     * Set when the save menu item starts a save and cleared again by handleSaveError.
     */
    boolean saving;

    /**
     * One listener instance is shared by every checkbox and text pair bound in bindCheckBox.
     */
    private CheckChangeListener checkChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        editorType = getIntent().getIntExtra("editor_type", 1);
        itemId = getIntent().getLongExtra("item_id", -1);
        filename = getIntent().getStringExtra("filename");

        pendingValues = new Hashtable<String, String>();

        checkChangeListener = new CheckChangeListener();

        musicSource = DataManager.getInstance().getMediaQuery();
        // Without a media query nothing can be loaded, so the editor logs and finishes; the art
        // database is only opened on this path.
        if (musicSource != null) {

            dataCache = new ArtDatabase(this);

            if (itemId == -1) {
                itemId = musicSource.getIdByFilename(filename);
            }

            // 0 = genre, 1 = artist, 2 = album, 3 = track, 5 = album read from the files of a folder
            switch (editorType) {
                case 1:
                    setContentView(R.layout.activity_tag_editor_artist);
                    bindArtistFields();
                    loadArtistTags();
                    break;
                case 2:
                    setContentView(R.layout.activity_tag_editor_album);
                    bindAlbumFields();
                    loadAlbumTags();
                    break;
                case 3:
                    setContentView(R.layout.activity_tag_editor_track);
                    bindTrackFields();
                    loadTrackTags();
                    break;
                case 0:
                    setContentView(R.layout.activity_tag_editor_genre);
                    bindGenreFields();
                    loadGenreTags();
                    break;
                case 5:
                    setContentView(R.layout.activity_tag_editor_album);
                    bindAlbumFields();
                    loadAlbumFromFiles();
                    break;
                default:
                    setContentView(R.layout.activity_tag_editor_track);
                    bindTrackFields();
                    loadTrackTags();
                    break;
            }

            // Looked up after setContentView, so it comes from whichever layout the switch chose;
            // navigateUpTo hands it to FileDeleter.
            rootView = ButterKnife.findById(this, R.id.tag_editor_root);

            setHomeIcon(ViewInflater.getThemedDrawable(this, R.attr.actionCancelButtonDrawable));
            setTitleText(getString(R.string.tag_editor));

        } else {
            Logger.error("TagEditorActivity", "MusicSource is null, closing Tag Editor");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        rootView = null;

        // dataCache exists only when musicSource was non-null in onCreate, so the same check
        // guards the close.
        if (musicSource != null) {
            musicSource = null;
            dataCache.close();
        }

        lifecycleHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // ActivityResultHelper gets the first chance at the result; the superclass only sees
        // results the helper did not handle.
        if (!ActivityResultHelper.handleResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_tag, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the save item is handled; any other item returns false without reaching the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_save:
                Logger.debug("TagEditorActivity", "Saving tags");
                saving = true;
                startSave(new SaveDismissListener(this));
                return true;
        }

        return false;
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {

        // Up navigation finishes the activity here and returns false instead of navigating to
        // upIntent.
        FileDeleter.delete(this, rootView);

        finish();

        return false;
    }

    private void bindArtistFields() {
        bindCheckBox(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        bindCheckBox(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
    }

    /**
     * The same album field set serves editor type 5, which fills it from files rather than from
     * the library.
     */
    private void bindAlbumFields() {
        bindCheckBox(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        bindCheckBox(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        bindCheckBox(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        bindCheckBox(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);
    }

    private void bindTrackFields() {
        bindCheckBox(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        bindCheckBox(R.id.tag_editor_trackname_checkbox, R.id.tag_editor_trackname_text);
        bindCheckBox(R.id.tag_editor_trackno_checkbox, R.id.tag_editor_trackno_text);
        bindCheckBox(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        bindCheckBox(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);
        bindCheckBox(R.id.tag_editor_discno_checkbox, R.id.tag_editor_discno_text);
        bindCheckBox(R.id.tag_editor_comment_checkbox, R.id.tag_editor_comment_text);
        bindCheckBox(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
    }

    private void bindGenreFields() {
        bindCheckBox(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
    }

    /**
     * Both views must exist in the current layout; if either is missing, the pair is skipped and
     * nothing is bound.
     */
    private void bindCheckBox(int checkbox, int editText) {

        CheckBox checkBox =
                (CheckBox) ButterKnife.findById(this, checkbox);
        EditText editBox =
                (EditText) ButterKnife.findById(this, editText);

        if ((checkBox != null) && (editBox != null)) {
            checkBox.setOnCheckedChangeListener(checkChangeListener);
            checkChangeListener.bind(checkBox, editBox);
        }
    }

    private void loadArtistTags() {

        try {
            // Only the artist name comes from the library; genre and album artist start empty and
            // are saved only if their checkboxes are ticked.
            setFieldText(R.id.tag_editor_artist_text, musicSource.getValue(getApplicationContext(), "artists", "artist", "artist_id", itemId));
            setFieldText(R.id.tag_editor_genre_text, "");
            setFieldText(R.id.tag_editor_albumartist_text, "");

        } catch (Exception e) {
            Logger.exception("TagEditorActivity", e);
        }
    }

    private void loadAlbumTags() {

        Cursor cursor = null;

        try {

            String albumArtist = "";
            String trackArtist = "";
            String albumName = "";
            String albumYear = "";

            // Track artist and album artist come from two separate single-column queries keyed by
            // itemId, and only the first row of each is used.
            cursor = musicSource.query(getApplicationContext(), itemId, new String[]{"artist"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    trackArtist = cursor.getString(cursor.getColumnIndex("artist"));
                }
                cursor.close();
            }

            cursor = musicSource.query(getApplicationContext(), itemId, new String[]{"albumartist"});

            if (cursor.moveToFirst()) {
                albumArtist = cursor.getString(cursor.getColumnIndex("albumartist"));
            }

            // Album name and year are looked up with the albums table and album_id key names,
            // using the same itemId.
            albumName = musicSource.getValue(getApplicationContext(), "albums", "album", "album_id", itemId);

            albumYear = musicSource.getValue(getApplicationContext(), "albums", "album_year", "album_id", itemId);

            setFieldText(R.id.tag_editor_artist_text, trackArtist);
            setFieldText(R.id.tag_editor_albumartist_text, albumArtist);
            setFieldText(R.id.tag_editor_album_text, albumName);
            setFieldText(R.id.tag_editor_genre_text, "");
            setFieldText(R.id.tag_editor_year_text, albumYear);

        } catch (Exception ex) {
            Logger.exception("TagEditorActivity", ex);
        } finally {
            // The second query's cursor is closed only here, so it is released even when a later
            // lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the track fields from a FileTrack's file via Tag, or from a LibraryTrack's own fields
     * and tag; a missing track, a missing file or a null source leaves loadSuccess false.
     */
    private void loadTrackTags() {

        Boolean loadSuccess = false;

        String albumName = null;
        String albumArtist = null;
        String singingArtist = null;
        String songName = null;
        String trackNo = null;
        String genre = null;
        String year = null;
        String comment = null;
        String discNo = null;

        if (musicSource != null) {

            MediaTrack track = musicSource.getTrack(this, itemId);

            if (track != null) {

                // Exact class comparison: any track whose class is not exactly FileTrack takes the
                // LibraryTrack branch.
                if (track.getClass() == FileTrack.class) {
                    // For a FileTrack, toString is used as the file path, and it stays in the
                    // filename field for showTrackDialog.
                    filename = track.toString();

                    if (filename != null) {
                        if ((new File(filename)).isFile()) {

                            Tag tag = new Tag(filename);

                            singingArtist = tag.getArtist();
                            songName = tag.getTrackName();
                            // %d turns the number into digits, e.g. 7 becomes "7", and 0 is shown
                            // as "0" rather than left empty.
                            trackNo = String.format("%d", (tag.getTrackNo()));
                            genre = tag.getGenre();
                            year = String.format("%d", (tag.getYear()));
                            comment = tag.getComment();

                            albumArtist = tag.getAlbumArtist();
                            // Album artist falls back to the track artist only when it is the
                            // empty string; a null album artist stays null.
                            if ("".equals(albumArtist)) {
                                albumArtist = singingArtist;
                            }
                            // Disc number is optional; when absent, discNo stays null and the
                            // EditText receives null, which it shows as empty.
                            if (tag.getDiscNumber() != null) {
                                discNo = String.format("%d", (tag.getDiscNumber()));
                            }
                            albumName = tag.getAlbum();
                            loadSuccess = true;
                        }
                    }
                } else {
                    // Library tracks are left with no filename, so showTrackDialog passes isFile
                    // as false for them.
                    filename = null;
                    singingArtist = ((LibraryTrack) track).getArtist();
                    songName = ((LibraryTrack) track).getTrackName();
                    trackNo = String.format("%d", ((LibraryTrack) track).getTrackNo());
                    genre = ((LibraryTrack) track).getGenre();
                    year = String.format("%d", ((LibraryTrack) track).getYear());
                    albumArtist = ((LibraryTrack) track).getTag().getAlbumArtist();
                    if ("".equals(albumArtist)) {
                        albumArtist = singingArtist;
                    }
                    if (((LibraryTrack) track).getTag().getDiscNumber() != null) {
                        discNo = String.format("%d", ((LibraryTrack) track).getTag().getDiscNumber());
                    }
                    albumName = ((LibraryTrack) track).getTag().getAlbum();
                    comment = ((LibraryTrack) track).getTag().getComment();
                    loadSuccess = true;
                }
            } else {
                loadSuccess = false;
            }
        } else {
            Logger.error("TagEditorActivity", "Music Source is null");
            loadSuccess = false;
        }

        // On any failure, none of the fields is written.
        if (loadSuccess) {

            setFieldText(R.id.tag_editor_artist_text, singingArtist);
            setFieldText(R.id.tag_editor_trackname_text, songName);
            setFieldText(R.id.tag_editor_trackno_text, trackNo);
            setFieldText(R.id.tag_editor_album_text, albumName);
            setFieldText(R.id.tag_editor_genre_text, genre);
            setFieldText(R.id.tag_editor_year_text, year);
            setFieldText(R.id.tag_editor_discno_text, discNo);
            setFieldText(R.id.tag_editor_comment_text, comment);
            setFieldText(R.id.tag_editor_albumartist_text, albumArtist);
        }
    }

    /**
     * Treats filename as a folder and reads album-level tags from the first audio file found under
     * it; a null filename, a non-folder or a folder with no audio files leaves the fields
     * untouched.
     */
    private void loadAlbumFromFiles() {

        if (filename == null) {
            return;
        }

        File file;
        ArrayList<File> trackfilenames = new ArrayList<File>();

        file = new File(filename);

        collectAudioFiles(file, trackfilenames, true);

        String albumArtist = null;
        String songArtist = null;
        String albumName = null;
        String year = null;
        String genre = null;

        Boolean loadSuccess = false;

        if (trackfilenames.size() > 0) {

            // Only this first file is read, so the fields show its values even when other files in
            // the folder differ.
            Tag tag = new Tag(trackfilenames.get(0).getAbsolutePath());

            songArtist = tag.getArtist();
            albumArtist = tag.getAlbumArtist();
            genre = tag.getGenre();
            year = String.format("%d", (tag.getYear()));
            albumName = tag.getAlbum();

            loadSuccess = true;
        }

        if (loadSuccess) {

            setFieldText(R.id.tag_editor_artist_text, songArtist);
            setFieldText(R.id.tag_editor_albumartist_text, albumArtist);
            setFieldText(R.id.tag_editor_album_text, albumName);
            setFieldText(R.id.tag_editor_genre_text, genre);
            setFieldText(R.id.tag_editor_year_text, year);
        }

    }

    /**
     * Recursively adds files accepted by AudioFileFilter, descending into subfolders in listFiles
     * order; listFiles returns null for a non-folder or on an I/O error, which ends that branch
     * with nothing added.
     */
    final void collectAudioFiles(File path, ArrayList<File> filenames, boolean firstOnly) {

        File[] foundFiles = path.listFiles(new AudioFileFilter());

        if (foundFiles != null) {

            if (foundFiles.length > 0) {

                for (File foundFile : foundFiles) {

                    if (foundFile.isDirectory()) {

                        collectAudioFiles(foundFile, filenames, firstOnly);

                    } else if (foundFile.isFile()) {
                        filenames.add(foundFile);
                    }

                    // Exit early if only looking for the first item
                    if (firstOnly && (filenames.size() > 0)) {
                        // filenames is shared across the recursion, so a file found in a subfolder
                        // also stops the parent loop; an empty subfolder does not, e.g. [emptyDir,
                        // a.mp3] recurses into emptyDir, adds a.mp3, then breaks.
                        break;
                    }
                }
            }
        }
    }

    private void loadGenreTags() {
        try {
            // Genre editing reads one value using the genres table and genre_id key names.
            setFieldText(R.id.tag_editor_genre_text, musicSource.getValue(getApplicationContext(), "genres", "genre", "genre_id", itemId));
        } catch (Exception e) {
            Logger.exception("TagEditorActivity", e);
        }
    }

    /**
     * A missing view is ignored, so the loaders can set fields that the current layout lacks.
     */
    private void setFieldText(int id, String text) {

        EditText editText =
                (EditText) ButterKnife.findById(this, id);

        if (editText != null) {
            editText.setText(text);
        }
    }

    /**
     * Types 3 and 4 use the track dialog and 5 the year dialog; any value other than 1 through 5
     * falls to the genre dialog.
     */
    private void startSave(DialogInterface.OnDismissListener dismissListener) {

        switch (editorType) {
            case 1:
                showArtistDialog(dismissListener);
                break;
            case 2:
                showAlbumDialog(dismissListener);
                break;
            case 5:
                showYearDialog(dismissListener);
                break;
            case 3:
            case 4:
                showTrackDialog(dismissListener);
                break;
            default:
                showGenreDialog(dismissListener);
                break;
        }

    }

    private void showArtistDialog(DialogInterface.OnDismissListener dismissListener) {

        String songArtist = null;
        String genre = null;
        String albumArtist = null;

        songArtist = readFieldText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        genre = readFieldText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        albumArtist = readFieldText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);

        // When no field is ticked, no dialog starts, so the dismiss listener is never called for
        // this save.
        if ((songArtist != null) || (genre != null) || (albumArtist != null)) {

            ArtistTagTask task = new ArtistTagTask(this, songArtist, albumArtist, genre);

            ArtDialog dialog = new ArtDialog(this, task);

            dialog.setMessage(getString(R.string.editing_tags));
            dialog.setOnDismissListener(dismissListener);
            dialog.start();
        }
    }

    private void showAlbumDialog(DialogInterface.OnDismissListener dismissListener) {

        String songArtist = null;
        String genre = null;
        String albumArtist = null;
        String albumName = null;
        String year = null;

        songArtist = readFieldText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        albumArtist = readFieldText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        albumName = readFieldText(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        genre = readFieldText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        year = readFieldText(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);

        // Unlike the artist and genre paths, this task starts even when every field is unticked
        // and every argument is null.
        AlbumTagTask task = new AlbumTagTask(this, songArtist, albumArtist, albumName, genre, year);

        ArtDialog dialog = new ArtDialog(this, task);

        dialog.setMessage(getString(R.string.editing_tags));
        dialog.setOnDismissListener(dismissListener);
        dialog.start();
    }

    private void showTrackDialog(DialogInterface.OnDismissListener dismissListener) {

        // True only when filename names an existing regular file; it is false for library tracks,
        // because loadTrackTags clears filename for them.
        Boolean isFile = ((filename != null) && (new File(filename)).isFile());

        String songArtist = null;
        String songName = null;
        String trackNo = null;
        String genre = null;
        String year = null;
        String discNo = null;
        String comment = null;
        String albumArtist = null;
        String albumName = null;

        songArtist = readFieldText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        songName = readFieldText(R.id.tag_editor_trackname_checkbox, R.id.tag_editor_trackname_text);
        trackNo = readFieldText(R.id.tag_editor_trackno_checkbox, R.id.tag_editor_trackno_text);
        genre = readFieldText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        year = readFieldText(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);
        discNo = readFieldText(R.id.tag_editor_discno_checkbox, R.id.tag_editor_discno_text);
        comment = readFieldText(R.id.tag_editor_comment_checkbox, R.id.tag_editor_comment_text);
        albumArtist = readFieldText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        albumName = readFieldText(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);

        TrackTagTask task = new TrackTagTask(this, isFile, songArtist, albumArtist, albumName, songName, trackNo, genre, year, comment, discNo);

        ArtDialog dialog = new ArtDialog(this, task);

        dialog.setMessage(getString(R.string.editing_tags));
        dialog.setOnDismissListener(dismissListener);
        dialog.start();
    }

    private void showGenreDialog(DialogInterface.OnDismissListener dismissListener) {

        String genre = null;

        genre = readFieldText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);

        // An unticked genre means no dialog starts and the dismiss listener never runs.
        if (genre != null) {

            GenreTagTask task = new GenreTagTask(this, genre);

            ArtDialog dialog = new ArtDialog(this, task);

            dialog.setMessage(getString(R.string.editing_tags));
            dialog.setOnDismissListener(dismissListener);
            dialog.start();
        }
    }

    private void showYearDialog(DialogInterface.OnDismissListener dismissListener) {

        String songArtist = readFieldText(R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text);
        String albumArtist = readFieldText(R.id.tag_editor_albumartist_checkbox, R.id.tag_editor_albumartist_text);
        String albumName = readFieldText(R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text);
        String genre = readFieldText(R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text);
        String year = readFieldText(R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text);

        // Only album artist, album name and year count toward hasData; e.g. ticking just genre
        // gives false even though genre is non-null.
        Boolean hasData = (albumArtist != null) || (albumName != null) || (year != null);

        YearTagTask task = new YearTagTask(this, hasData, songArtist, albumArtist, albumName, genre, year);

        ArtDialog dialog = new ArtDialog(this, task);

        dialog.setMessage(getString(R.string.editing_tags));
        dialog.setOnDismissListener(dismissListener);
        dialog.start();
    }

    /**
     * Returns null when the checkbox is absent or unticked, which marks the field as not selected,
     * and otherwise the trimmed text, which may be empty.
     */
    private String readFieldText(int checkbox, int editText) {

        String retValue = null;

        CheckBox checkBox =
                (CheckBox) ButterKnife.findById(this, checkbox);
        EditText editBox =
                (EditText) ButterKnife.findById(this, editText);

        if ((checkBox != null) && (checkBox.isChecked())) {
            Editable editable = editBox.getEditableText();
            if (editable != null) {
                retValue = editable.toString().trim();
            }
        }

        return retValue;
    }

    /**
     * filename is passed both to TagWriter.save and into the SaveTagsTask it runs.
     */
    final void saveTagsToFile(String filename, String artist, String albumartist, String album, String genre, String year, String track, String trackno, String disc, String comment) {

        TagWriter.save(this, filename,
                new SaveTagsTask(this, artist, albumartist, album, genre, track, disc, year, trackno, comment, filename));
    }

    /**
     * Clears saving, posts the error display to the UI thread, then rethrows e; SaveException
     * needs no throws clause here, so it is unchecked.
     */
    void handleSaveError(SaveException e) {

        saving = false;

        runOnUiThread(new SaveErrorRunnable(this, e));

        throw e;
    }

}
