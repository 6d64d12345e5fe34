/*
 * Serves artwork as files to other apps through content URIs under the authority
 * prirelor.gmmp.art.provider. The Companion builders create a URI and record in the static
 * artPaths map what it stands for: an art path for albums and artists, or a single upper-cased
 * letter for placeholders. openFile looks the URI up and handles the value in one of two ways. A
 * value containing '/' is downloaded through Glide at 256x256. Any other value is rendered as a
 * letter avatar into a cached PNG. Because the map is static and in memory, only URIs created
 * earlier in the same process resolve to a file.
 */
package prirelor.gmmp.playback.auto;


import kotlin.sequences.SequencesKt;
import java.util.Iterator;

import kotlin.text.StringsKt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import art.TrackArtModel;

import app.avatar.LetterAvatarDrawable;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import app.functions.ValueMapperFunction;

import app.helpers.LogTagged;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import kotlin.io.CloseableKt;

public final class AndroidAutoContentProvider extends ContentProvider implements LogTagged
{
    /**
     * Raw map shared by every builder and by openFile, always accessed while synchronized on
     * itself. Entries are never removed, and building a URI again replaces the value stored for
     * it.
     */
    public static final LinkedHashMap artPaths = new LinkedHashMap();

    public static final class Companion
    {
        public static Uri createAlbumArtUri(long albumId, String albumArtPath) {
            Uri uri = new Uri.Builder().scheme("content").authority("prirelor.gmmp.art.provider").path("albumart/" + albumId).build();
            synchronized (artPaths) { artPaths.put(uri, albumArtPath); }
            return uri;
        }

        public static Uri createArtistArtUri(long artistId, String artistArtPath) {
            Uri uri = new Uri.Builder().scheme("content").authority("prirelor.gmmp.art.provider").path("artistart/" + artistId).build();
            synchronized (artPaths) { artPaths.put(uri, artistArtPath); }
            return uri;
        }

        /**
         * Uses the first element the mapped sequence yields. With none, it falls back to
         * StringsKt.firstOrNull(name), then to an empty string.
         */
        public static Uri createPlaceholderUri(String name) {
            Object firstChar;
            Iterator iterator = SequencesKt.filter(StringsKt.asSequence(name), new ValueMapperFunction(12)).iterator();

            if (!iterator.hasNext())
                firstChar = null;
            else firstChar = iterator.next();

            String firstLetter;
            if (firstChar == null) {
                Character l0 = StringsKt.firstOrNull(name);
                firstLetter = l0 != null ? l0.toString() : null;
                if (firstLetter == null) firstLetter = "";
            } else
                firstLetter = firstChar.toString();

            // Worked example: an empty name makes both lookups fail, so firstLetter is "". The URI
            // path is then "placeholder/", and its stored value is "".
            final String lowLetter = firstLetter.toUpperCase(Locale.getDefault());

            Uri uri = new Uri.Builder().scheme("content").authority("prirelor.gmmp.art.provider").path("placeholder/".concat(lowLetter)).build();
            // The stored letter contains no '/', so openFile later sends this URI to the
            // letter-avatar branch.
            synchronized (artPaths) { artPaths.put(uri, lowLetter); }
            return uri;
        }
    }

    /**
     * Only openFile serves data. delete and update report 0 rows, and getType, insert and query
     * return null.
     */
    public final int delete(Uri uri, String s, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    public final String getType(Uri uri) {
        return null;
    }

    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * No setup is needed here, because all state lives in the static artPaths map filled by the
     * Companion builders.
     */
    public final boolean onCreate() {
        return true;
    }

    /**
     * The mode string is ignored and files are always opened read-only. The method returns null
     * when there is no context, when the URI was never registered, or when the Glide load fails.
     */
    public final ParcelFileDescriptor openFile(Uri uri, String str) throws FileNotFoundException {
        try {
            File file = null;

            Context context = getContext();
            String artPath;
            synchronized (artPaths) { artPath = (String)artPaths.get(uri); }

            if (context != null && artPath != null) {
                int iconSize = 256;
                RequestOptions cropSize = new RequestOptions().override(iconSize, iconSize);

                // For example, "/music/a.jpg" takes the Glide branch, while "A" from a placeholder
                // URI takes the avatar branch.
                if (StringsKt.contains(artPath, '/', false)) {
                    FutureTarget<File> future = Glide.with(context).downloadOnly().apply(cropSize).load(new TrackArtModel(artPath, artPath, false)).submit();

                    try {
                        // get() blocks the calling thread until Glide has stored the 256x256
                        // download in its cache and returns that file.
                        file = future.get();
                    }
                    catch (ExecutionException e) {
                        // A failed load gives a null file and so a null result. Other exceptions,
                        // such as an interrupted wait, reach the outer catch.
                        file = null;
                    }
                } else {
                    int colorUsage = LetterAvatarDrawable.DEFAULT_FLAGS;
                    // The bitmap is rendered on every call, even when the cached PNG already
                    // exists and is the file that gets served.
                    Bitmap bitmap = LetterAvatarDrawable.Factory.create(context, 1, artPath).renderToBitmap(256, 256);
                    file = new File(context.getCacheDir(), "placeholder-" + artPath + ".png");

                    // Files are keyed by the letter, so an existing placeholder-<letter>.png is
                    // reused as it is. The "" example gives placeholder-.png.
                    if (!file.exists()) {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        } catch (Throwable e2) {
                            try {
                                // The exception is rethrown after closeFinally closes the stream
                                // and attaches any close failure to it. The outer catch then
                                // passes it on.
                                throw e2;
                            } finally {
                                CloseableKt.closeFinally(outputStream, e2);
                            }
                        }
                        outputStream.close();
                    }
                }

                if (file != null) {
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }

            return null;
        } catch (Throwable thrown) {
            // Checked exceptions, including FileNotFoundException, leave the method unchanged and
            // without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public final int update(Uri uri, ContentValues values, String s, String[] selectionArgs) {
        return 0;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable propagates. The declared
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
