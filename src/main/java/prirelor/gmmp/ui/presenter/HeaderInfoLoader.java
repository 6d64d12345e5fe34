/*
 * Reads an album's name, album artist and year through the media query on a worker thread. On the
 * UI thread it then writes them into the header's text views and loads the album art with Glide.
 * Before writing, it checks the presenter's fragment and the header's parent, so a header that was
 * dropped in the meantime is left untouched.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import prirelor.gmmp.data.DataManager;

/**
 * Fills the album header of a song list (album, artist, year and art of the album) from the
 * library, off the UI thread; the views are set on the UI thread.
 */
class HeaderInfoLoader implements Runnable {
    /**
     * Base URI of the album art; the album id is appended to it for Glide.
     */
    private static final Uri ART_URI = Uri.parse("content://media/external/audio/albumart");

    private final LibraryPresenter presenter;
    private final Activity activity;
    private final Long albumId;
    private final View header;
    private final TextView album;
    private final TextView artist;
    private final TextView year;
    private final ImageView art;

    HeaderInfoLoader(LibraryPresenter presenter, Activity activity, Long albumId, View header,
                     TextView album, TextView artist, TextView year, ImageView art) {
        this.presenter = presenter;
        this.activity = activity;
        this.albumId = albumId;
        this.header = header;
        this.album = album;
        this.artist = artist;
        this.year = year;
        this.art = art;
    }

    @Override
    public void run() {
        String albumName = null;
        String artistName = null;
        String albumYear = null;
        // The columns are read by index 0 to 2 in this order, without moving the cursor, so the
        // cursor must already sit on the album's row.
        Cursor cursor = DataManager.getInstance().getMediaQuery().queryAlbum(activity, albumId,
                new String[]{"album", "albumartist", "album_year"});
        if (cursor != null) {
            try {
                albumName = cursor.getString(0);
                artistName = cursor.getString(1);
                // A null year stays null instead of becoming text; the UI step treats it the same
                // as "0".
                albumYear = cursor.isNull(2) ? null : cursor.getString(2);
            } finally {
                cursor.close();
            }
        }
        final String albumText = albumName;
        final String artistText = artistName;
        final String yearText = albumYear;
        activity.runOnUiThread(() -> {
            // The header was replaced meanwhile.
            if (presenter.fragment == null || header.getParent() == null) {
                return;
            }
            album.setText(albumText != null ? albumText : "");
            artist.setText(artistText != null ? artistText : "");
            // A year of null or "0" empties the text and hides the view, so "0" gives GONE and
            // "1999" gives VISIBLE with that text.
            year.setText(yearText != null && !"0".equals(yearText) ? yearText : "");
            year.setVisibility(yearText != null && !"0".equals(yearText) ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(ContentUris.withAppendedId(ART_URI, albumId)).into(art);
        });
    }
}
