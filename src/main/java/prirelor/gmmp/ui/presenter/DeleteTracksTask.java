/*
 * Deletes the file of each track and then its MediaStore row, counting the files that stayed. It
 * then signals the library loader's URI so the lists query again, and on the UI thread shows a
 * toast if any file failed. It runs off the UI thread and gets the activity from the presenter. A
 * missing activity or a null track list ends the run with nothing done.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import prirelor.gmmp.R;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the files of library tracks (run under a progress dialog) and takes them out of the
 * library; the library lists then load again. A file that could not be deleted is reported.
 */
class DeleteTracksTask implements Runnable {
    private final LibraryPresenter presenter;
    private final ArrayList<MediaTrack> tracks;
    private final String title;

    DeleteTracksTask(LibraryPresenter presenter, ArrayList<MediaTrack> tracks, String title) {
        this.presenter = presenter;
        this.tracks = tracks;
        this.title = title;
    }

    @Override
    public void run() {
        final Activity activity = presenter.getActivity();
        if (activity == null || tracks == null) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        int failed = 0;
        for (MediaTrack track : tracks) {
            Uri uri = track.getUri();
            // A track without a URI is skipped and does not count as a failure.
            if (uri == null) {
                continue;
            }
            boolean inStore = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
            String path = inStore ? pathOf(resolver, uri) : uri.getPath();
            boolean deleted = path != null && new File(path).delete();
            // The MediaStore row is removed only after the file is gone and only when the track
            // has an id, since -1 means no row; a failure here is only logged, and the track still
            // counts as deleted.
            if (deleted && track.getId() != -1L) {
                try {
                    resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.getId()), null, null);
                } catch (RuntimeException e) {
                    Logger.error("DeleteTracksTask", "Removing " + uri + " failed: " + e);
                }
            }
            if (!deleted) {
                failed++;
            }
        }
        // This is sent even when nothing was deleted, so the library lists always load again.
        resolver.notifyChange(LibraryCursorLoader.CONTENT_URI, null);
        final int failures = failed;
        activity.runOnUiThread(() -> {
            if (failures > 0) {
                Toast.makeText(activity, activity.getString(R.string.failed_to_delete) + ": " + title,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the DATA column of the first row at uri, or null when the query gives no cursor, no
     * row, or throws; a null path makes the caller count the track as failed.
     */
    private static String pathOf(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
