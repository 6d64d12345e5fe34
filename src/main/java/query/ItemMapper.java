/*
 * Maps one argument to a value by the variant fixed at construction. Many cases read a key from a
 * file entry, LocalFile or track, lowercasing text through Strings.lowercase. Others post EventBus
 * events, build a year condition, read ids or a queue count from SQLite, or empty a table on the
 * connection given. Cases that only act return Unit, and any throwable escapes unchanged through
 * rethrow.
 */
package query;

import android.content.Context;

import app.cache.TrackMap;
import org.greenrobot.eventbus.EventBus;
import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.functions.Callback;
import app.media.Track2;
import app.nav.screens.NowPlayingPage;
import app.nav.screens.PlaylistAddToPage;
import app.playlistadd.PlaylistAddToSelectedFiles;
import app.query.AlbumColumn;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.text.Strings;
import app.util6.Pair2;
import kotlin.Unit;

import java.io.File;
import java.util.List;

public final class ItemMapper implements Callback {
    // Selects which of the mappings below this instance performs.
    public final int variant;

    public ItemMapper(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0:
                    // String.valueOf turns a null argument into the text "null" instead of
                    // throwing.
                    return String.valueOf(obj);
                case 1:
                    {
                        NowPlayingPage page = (NowPlayingPage) obj;
                        // The page object is posted as is to the default EventBus.
                        EventBus.getDefault().post(page);
                        return Unit.INSTANCE;
                    }
                case 2:
                    {
                        // The statement comes in already prepared. This case drains all of its
                        // rows but does not close it, so the caller keeps ownership.
                        SQLiteStatement statement = (SQLiteStatement) obj;
                        java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
                        while (statement.step()) {
                            // Column 0 is read as a long and narrowed to int, which truncates any
                            // id beyond the int range.
                            ids.add((int) statement.getLong(0));
                        }
                        return ids;
                    }
                case 3:
                    // Cases 3, 6 and 9 all return the lowercased path.
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 4:
                    {
                        FileEntry entry = (FileEntry) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        Integer discNumber = AudioTagCache.get(entry.getPath()).getDiscNumber();
                        // A null disc number is returned as 0.
                        if (discNumber != null) {
                            return discNumber;
                        }
                        return 0;
                    }
                case 5:
                    {
                        FileEntry entry = (FileEntry) obj;
                        SourceFileEntry sourceEntry = null;
                        // Only a SourceFileEntry has a source tag; other entries, a null tag or a
                        // null artist all yield the empty string.
                        if (entry instanceof SourceFileEntry) {
                            sourceEntry = (SourceFileEntry) entry;
                        }
                        if (sourceEntry != null) {
                            AudioTag tag = sourceEntry.source;
                            if (tag != null) {
                                String artist = tag.getArtist();
                                if (artist != null) {
                                    return Strings.lowercase("getDefault(...)", artist, "toLowerCase(...)");
                                }
                            }
                        }
                        return "";
                    }
                case 6:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 7:
                    return ((Track2) obj).duration;
                case 8:
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).name, "toLowerCase(...)");
                case 9:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 10:
                    {
                        LocalFile entry = (LocalFile) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        // Looks the tag up by path in AudioTagCache and lowercases its album.
                        return Strings.lowercase("getDefault(...)", AudioTagCache.get(entry.getPath()).getAlbum(), "toLowerCase(...)");
                    }
                case 11:
                    // File.length gives 0 for a file that does not exist, so a missing file reads
                    // as empty.
                    return ((LocalFile) obj).file.length();
                case 12:
                    {
                        LocalFile entry = (LocalFile) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        // Returns the cached tag's track number without defaulting it.
                        return AudioTagCache.get(entry.getPath()).getTrackNo();
                    }
                case 13:
                    {
                        List list = (List) obj;
                        EventBus eventBus = EventBus.getDefault();
                        // The list is posted sticky, so a subscriber that registers later still
                        // receives it, and it goes out before the PlaylistAddToPage event.
                        eventBus.postSticky(new PlaylistAddToSelectedFiles(list));
                        eventBus.post(new PlaylistAddToPage());
                        return Unit.INSTANCE;
                    }
                case 14:
                    // A file passes only if it is not hidden and the process can read it.
                    return !((File) obj).isHidden() && ((File) obj).canRead();
                case 15:
                    {
                        // Unboxing throws NullPointerException for a null argument.
                        int intValue = (Integer) obj;
                        // For 1999 this yields the year column's fname followed by "=1999".
                        return AlbumColumn.YEAR.getFname() + "=" + intValue;
                    }
                case 16:
                    {
                        Context context = (Context) obj;
                        return Unit.INSTANCE;
                    }
                case 17:
                    {
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("DELETE FROM albums");
                        try {
                            // Deletes every album row; the finally block closes the statement even
                            // if the step throws.
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return Unit.INSTANCE;
                    }
                case 18:
                    {
                        // Same pattern as case 17, applied to the genres table.
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("DELETE FROM genres");
                        try {
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return Unit.INSTANCE;
                    }
                case 19:
                    {
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("SELECT COUNT(queue_id) FROM queue_table");
                        try {
                            // Null is returned when no row comes back or the count column is NULL;
                            // otherwise the count, narrowed to int, is boxed as an Integer.
                            return statement.step() && !statement.isNull(0) ? Integer.valueOf((int) statement.getLong(0)) : null;
                        } finally {
                            statement.close();
                        }
                    }
                // Any variant not listed, negative ones included, empties the tracks table.
                default:
                    {
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("DELETE FROM tracks");
                        try {
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return Unit.INSTANCE;
                    }
            }
        } catch (Throwable undeclared) {
            // rethrow never returns normally; its return type lets the call sit in a throw
            // statement.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the erased type T lets the original throwable pass through
        // unwrapped.
        throw (T) thrown;
    }
}
