/*
 * Each key mode reads one property of its argument, either directly or through AudioTagCache. It
 * keeps no state beyond the mode, so one instance can be reused across sorts. The two clean-up
 * modes each prepare, step and close one DELETE statement on the connection they are handed.
 */
package app.helpers;

import app.cache.TrackMap;
import app.functions.Callback;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.media.Track2;
import app.media2.FileUtils;
import app.text.Strings;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import kotlin.Unit;
import app.util6.Pair2;

// Sort keys and table clean-up actions; the mode picks which one runs.
public final class ColumnDispatch implements Callback {
    public final int mode;

    public ColumnDispatch(int i) {
        this.mode = i;
    }

    /**
     * Modes 0 to 9 turn a file or track into a sort key, 10 returns a fixed value, and 11 and
     * every other mode empty a table given a SQLiteConnection; an unknown mode therefore clears
     * queue_table rather than failing.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                // Modes 0 and 9 give the same path key for a LocalFile; modes 5, 6 and 8 give that
                // key too but require a FileEntry.
                return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
            case 1:
                return Strings.lowercase("getDefault(...)", FileUtils.nameOf(((LocalFile) obj).file), "toLowerCase(...)");
            case 2:
                LocalFile fileEntry = (LocalFile) obj;
                // The rating is read only from a SourceFileEntry's source; any other entry, or one
                // with a null source, gives 0.
                SourceFileEntry sourceFileEntry = fileEntry instanceof SourceFileEntry ? (SourceFileEntry) fileEntry : null;
                AudioTag audioTag = sourceFileEntry != null ? sourceFileEntry.source : null;
                if (audioTag != null) {
                    return Integer.valueOf(audioTag.getRating());
                }
                return 0;
            case 3:
                LocalFile fileEntry2 = (LocalFile) obj;
                TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                // Always reads the tag cache, with no track-map lookup first.
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry2.getPath()).getTrackName(), "toLowerCase(...)");
            case 4:
                // Takes a Track2 rather than a file entry.
                return Integer.valueOf(((Track2) obj).trackNo);
            case 5:
                return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
            case 6:
                return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
            case 7:
                LocalFile fileEntry3 = (FileEntry) obj;
                TrackMap<String, Pair2<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry3.getPath()).getTrackName(), "toLowerCase(...)");
            case 8:
                return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
            case 9:
                return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
            case 10:
                // A constant Long of 1000 whatever the argument, which is never cast.
                return 1000L;
            case 11:
                SQLiteStatement sqlStatement = ((SQLiteConnection) obj).prepare("DELETE FROM auto_dj_table");
                try {
                    // One step runs the DELETE. The finally closes the statement even if step
                    // throws, and Unit is returned only on success.
                    sqlStatement.step();
                    return Unit.INSTANCE;
                } finally {
                    sqlStatement.close();
                }
            default:
                // Same prepare, step and close pattern as mode 11, applied to queue_table.
                SQLiteStatement sqlStatement2 = ((SQLiteConnection) obj).prepare("DELETE FROM queue_table");
                try {
                    sqlStatement2.step();
                    return Unit.INSTANCE;
                } finally {
                    sqlStatement2.close();
                }
        }
    }
}
