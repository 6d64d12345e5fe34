/*
 * Single function object whose selector, fixed at construction, chooses one of fifteen extractions
 * applied to the argument of invoke. Selectors build keys from strings, byte arrays, file entries
 * and tracks, such as lowercased paths and file names, track numbers, modification dates and file
 * sizes, or run a count query on a SQLite connection. The caller must pass the type the chosen
 * selector expects, since the cases cast the argument directly and a mismatch throws
 * ClassCastException.
 */
package app.scanner;

import app.media.Track2;

import app.helpers.TextUtils2;

import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;

import app.tags.AudioTag;
import app.tags.AudioTagCache;

import app.media2.FileUtils;

import java.util.Locale;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.text.Charsets;
import kotlin.Unit;

public final class ColumnSelector implements Function1 {

    /**
     * Values outside 0 to 14 fall through to the bookmark count of case 14.
     */
    public final int selector;

    //
    // Public
    //

    @Override
    public final Object invoke(Object obj) {

        // The selector picks which value is extracted from the argument.
        switch(selector) {

            case 0: {
                String it = (String) obj;
                return TextUtils2.capitalizeWords(it);
            }
            case 1: {
                byte[] it = (byte[]) obj;
                // Decodes the bytes as UTF-8; malformed sequences become replacement characters
                // rather than raising an error.
                return new String(it, Charsets.UTF_8);
            }
            case 2: {
                // Ignores the argument and returns Unit, so this selector acts as a no-op
                // callback.
                return Unit.INSTANCE;
            }
            case 3: {
                FileEntry it = (FileEntry) obj;
                return it.getPath().toLowerCase(Locale.getDefault());
            }
            case 4: {
                LocalFile it = (LocalFile) obj;
                return it.getPath().toLowerCase(Locale.getDefault());
            }
            case 5: {
                LocalFile it = (LocalFile) obj;
                String fileName = FileUtils.getFileName(it.file);
                return fileName.toLowerCase(Locale.getDefault());
            }
            case 6: {
                LocalFile it = (LocalFile) obj;
                SourceFileEntry sfe = null;
                // Entries that are not a SourceFileEntry, or whose source tag is null, get track
                // number 0.
                if (it instanceof SourceFileEntry) {
                    sfe = (SourceFileEntry) it;
                }
                int trackNumber = 0;
                if (sfe != null) {
                    AudioTag tag = sfe.source;
                    if (tag != null) { trackNumber = tag.getTrackNo(); }
                }
                return trackNumber;
            }
            case 7: {
                Track2 track2 = (Track2) obj;
                return track2.album.toLowerCase(Locale.getDefault());
            }
            case 8: {
                Track2 track2 = (Track2) obj;
                return track2.dateModified;
            }
            case 9: {
                FileEntry fileEntry = (FileEntry) obj;
                // File.length() returns 0 for a missing file, so an absent file looks empty
                // instead of failing.
                return fileEntry.file.length();
            }
            case 10: {
                LocalFile it = (FileEntry) obj;
                // The result of AudioTagCache.getTag is used without a null check, so it must
                // return a tag for every path passed here.
                return AudioTagCache.getTag(it.getPath()).getTrackNo();
            }
            case 11: {
                LocalFile it = (FileEntry) obj;
                return AudioTagCache.getTag(it.getPath()).getTrackNo();
            }
            case 12: {
                LocalFile it = (LocalFile) obj;
                return it.getPath().toLowerCase(Locale.getDefault());
            }
            case 13: {

                SQLiteConnection db = (SQLiteConnection) obj;
                // Steps once: no row or a SQL NULL gives null, otherwise the count is narrowed
                // from long to int. The statement is closed in finally even when stepping throws.
                SQLiteStatement cursor = db.prepare("SELECT COUNT(DISTINCT album_id) FROM albums");
                try {
                    Integer result = null;
                    if (cursor.step()) {
                        if (!cursor.isNull(0)) {
                            result = (int) (cursor.getLong(0));
                        }
                    }
                    return result;
                }
                finally { cursor.close(); }
            }
            default:
            case 14: {
                // Same single-row count as case 13, over bookmark ids.
                SQLiteConnection db = (SQLiteConnection) obj;
                SQLiteStatement cursor = db.prepare("SELECT COUNT(DISTINCT bookmark_id) FROM bookmarks");
                try {
                    Integer result = null;
                    if (cursor.step()) {
                        if (!cursor.isNull(0)) {  result = (int) (cursor.getLong(0)); }
                    }
                    return result;
                }
                finally { cursor.close(); }
            }

        }
    }

    //
    // Constructors
    //

    public ColumnSelector(int selector) {
        this.selector = selector;
    }

}
