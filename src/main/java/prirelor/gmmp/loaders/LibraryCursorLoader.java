/*
 * Runs a MediaStore query for one section off the UI thread, wraps the cursor in a
 * LibraryLoadResult and keeps the newest one in result. deliverResult, onCanceled and onReset
 * share that field to decide which cursor to close: a replaced result's cursor, a canceled load's
 * cursor unless it is the one held, and the held one on reset. onStartLoading registers the
 * observer and only onReset unregisters it. A change it reports goes to onContentChanged, which
 * reloads at once while started or marks the content changed for the next start.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import prirelor.gmmp.util.Logger;

/**
 * Loads a library section (artists, albums, genres or songs, all or those of one item) from the
 * device's media store. It loads again when the library changes (a notification on CONTENT_URI
 * or NOTIFY_URI, or a change in the media store).
 */
public class LibraryCursorLoader extends AsyncTaskLoader<LibraryLoadResult> {
    /** Changes of the library as the scanner makes them. */
    public static final Uri CONTENT_URI = Uri.parse("content://prirelor.gmmp.library/sections");
    /** Changes of album art. */
    public static final Uri NOTIFY_URI = Uri.parse("content://prirelor.gmmp.library/art");

    private final LibraryLoaderInfo info;
    /**
     * The handler on the main looper makes onChange, and so onContentChanged, run on the main
     * thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };
    private LibraryLoadResult result;

    public LibraryCursorLoader(Context context, LibraryLoaderInfo info) {
        super(context);
        this.info = info;
    }

    /**
     * The loader itself as registered (getId is its loader id).
     */
    public LibraryCursorLoader getConfig() {
        return this;
    }

    public LibraryLoaderInfo getInfo() {
        return info;
    }

    /**
     * Returns the same object as getInfo.
     */
    public LibraryLoaderInfo getQuery() {
        return info;
    }

    /**
     * The rows of a section: _id and the section's name column first, then more columns.
     */
    public static Cursor query(Context context, LibraryLoaderInfo info) {
        // parentId is -1 for a whole section, so args stays null and no item is bound. For parent
        // 42, args is {"42"}, ready for the single ? that a songs selection may add.
        long parent = info.getParentId();
        String[] args = parent >= 0 ? new String[]{String.valueOf(parent)} : null;
        switch (info.getType()) {
            case LibraryLoaderInfo.TYPE_ARTISTS:
                return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                        null, null, MediaStore.Audio.Artists.ARTIST);
            case LibraryLoaderInfo.TYPE_GENRES:
                return context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                        null, null, MediaStore.Audio.Genres.NAME);
            case LibraryLoaderInfo.TYPE_ALBUMS: {
                Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                // An artist's albums come from that artist's own albums URI, with the id in the
                // path rather than in args. Any other parent type lists every album.
                if (parent >= 0 && info.getParentType() == LibraryLoaderInfo.TYPE_ARTISTS) {
                    uri = MediaStore.Audio.Artists.Albums.getContentUri("external", parent);
                }
                return context.getContentResolver().query(uri,
                        new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART},
                        null, null, MediaStore.Audio.Albums.ALBUM);
            }
            default: {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Only rows the media store marks as music are kept, and parent clauses are
                // appended with AND. Example: parent 7 of type albums gives "is_music!=0 AND
                // album_id=?" with args {"7"}.
                String selection = MediaStore.Audio.Media.IS_MUSIC + "!=0";
                if (parent >= 0) {
                    switch (info.getParentType()) {
                        case LibraryLoaderInfo.TYPE_ARTISTS:
                            selection += " AND " + MediaStore.Audio.Media.ARTIST_ID + "=?";
                            break;
                        case LibraryLoaderInfo.TYPE_ALBUMS:
                            selection += " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?";
                            break;
                        case LibraryLoaderInfo.TYPE_GENRES:
                            // A genre's members are read from the genre's own URI with the id in
                            // the path, so args is dropped because the selection has no ? to bind.
                            uri = MediaStore.Audio.Genres.Members.getContentUri("external", parent);
                            args = null;
                            break;
                        default:
                            // An unknown parent type adds no clause, so args is dropped to match a
                            // selection without a placeholder.
                            args = null;
                            break;
                    }
                }
                return context.getContentResolver().query(uri,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                        selection, args, MediaStore.Audio.Media.TITLE);
            }
        }
    }

    @Override
    public LibraryLoadResult loadInBackground() {
        Cursor cursor;
        try {
            // A failing query is logged and becomes a result with a null cursor, so the page still
            // receives a result instead of the load ending in an exception.
            cursor = query(getContext(), info);
        } catch (RuntimeException e) {
            Logger.error("LibraryCursorLoader", "Loading failed: " + e);
            cursor = null;
        }
        if (cursor != null) {
            // getCount makes the cursor run and fill its first window here on the background
            // thread, not when the list first reads it on the UI thread.
            cursor.getCount();
        }
        Bundle extras = new Bundle();
        extras.putInt("type", info.getType());
        return new LibraryLoadResult(info, new CursorSource(cursor), extras);
    }

    @Override
    public void deliverResult(LibraryLoadResult data) {
        // The previous cursor is closed only after the new result has been handed on, so the page
        // never holds a closed cursor. The old != data test covers onStartLoading redelivering the
        // same object, whose cursor must stay open.
        LibraryLoadResult old = result;
        result = data;
        // While stopped, the result is only kept, and onStartLoading delivers it on the next
        // start.
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && old.cursorSource.getCursor() != null
                && !old.cursorSource.getCursor().isClosed()) {
            old.cursorSource.getCursor().close();
        }
    }

    @Override
    protected void onStartLoading() {
        // Each start registers the observer for all three addresses, including their descendants
        // (true).
        getContext().getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(NOTIFY_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
        if (result != null) {
            deliverResult(result);
        }
        // A load is forced when a change was seen while stopped or nothing has been loaded yet.
        // Otherwise the held result is enough.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a running load, and its result then goes to onCanceled instead of the
        // page.
        cancelLoad();
    }

    @Override
    public void onCanceled(LibraryLoadResult data) {
        // A canceled load's cursor is closed unless it is the one held in result, which the page
        // may still be showing.
        if (data != null && data != result && data.cursorSource.getCursor() != null
                && !data.cursorSource.getCursor().isClosed()) {
            data.cursorSource.getCursor().close();
        }
    }

    @Override
    protected void onReset() {
        // Reset cancels loading, stops listening and closes the held cursor. result is cleared so
        // the next start loads afresh.
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        if (result != null && result.cursorSource.getCursor() != null) {
            result.cursorSource.getCursor().close();
        }
        result = null;
    }
}
