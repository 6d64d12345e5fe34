/*
 * Maps one argument to a value by the variant fixed at construction. Cases 0 to 9 return a select
 * expression or a key from a file entry, LocalFile or track. Case 10 and the default post events,
 * and cases 11 to 13 run a COUNT query on the connection given. Any throwable leaves invoke
 * unchanged through rethrow.
 */
package query;

import app.cache.TrackMap;
import org.greenrobot.eventbus.EventBus;
import app.files.FileEntry;
import app.files.LocalFile;
import app.functions.Callback;
import app.media.Track2;
import app.nav.screens.PlaylistAddToPage;
import app.playlistadd.PlaylistAddToSelectedFiles;
import app.query.NamedField;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.text.Strings;
import app.event.GenericEvent;
import app.util6.Pair2;
import kotlin.Unit;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public final class StatsMapper implements Callback {
    // Selects which of the mappings below this instance performs.
    public final int variant;

    public StatsMapper(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0:
                    // A non-NamedField argument fails the cast with ClassCastException.
                    return QueryBuilder.toSelectExpression((NamedField) obj);
                case 1:
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 2:
                    {
                        FileEntry entry = (FileEntry) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.CACHE;
                        // Looks the tag up by path in AudioTagCache and lowercases its track name.
                        return Strings.lowercase("getDefault(...)", AudioTagCache.get(entry.getPath()).getTrackName(), "toLowerCase(...)");
                    }
                case 3:
                    {
                        FileEntry entry = (FileEntry) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.CACHE;
                        Integer discNumber = AudioTagCache.get(entry.getPath()).getDiscNumber();
                        // A null disc number is returned as 0.
                        if (discNumber != null) {
                            return discNumber;
                        }
                        return 0;
                    }
                case 4:
                    // Cases 4 and 6 both return the track's artist lowercased.
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).artist, "toLowerCase(...)");
                case 5:
                    return ((Track2) obj).bitrate;
                case 6:
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).artist, "toLowerCase(...)");
                case 7:
                    // Cases 7 and 8 both return the modification time, which File.lastModified
                    // reports as 0 for a missing file.
                    return ((LocalFile) obj).file.lastModified();
                case 8:
                    return ((LocalFile) obj).file.lastModified();
                case 9:
                    {
                        LocalFile entry = (LocalFile) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.CACHE;
                        // The cached tag's rating is returned as is.
                        return AudioTagCache.get(entry.getPath()).getRating();
                    }
                case 10:
                    {
                        List list = (List) obj;
                        EventBus eventBus = EventBus.getDefault();
                        // The selection is posted sticky, so a subscriber registering later still
                        // gets it; it is posted before PlaylistAddToPage.
                        eventBus.postSticky(new PlaylistAddToSelectedFiles(list));
                        eventBus.post(new PlaylistAddToPage());
                        return Unit.INSTANCE;
                    }
                case 11:
                    {
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("SELECT COUNT(album_shuffle_id) FROM album_shuffle_table");
                        int count;
                        try {
                            // No result row yields 0 rather than null, unlike case 12; the count
                            // is narrowed to int.
                            count = statement.step() ? (int) statement.getLong(0) : 0;
                        } finally {
                            // Runs even if step or getLong throws, so the statement is always
                            // closed.
                            statement.close();
                        }
                        return count;
                    }
                case 12:
                    {
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("SELECT COUNT(composer_id) FROM composers");
                        try {
                            // Null when no row comes back or the count is NULL; otherwise the
                            // count is boxed as an Integer.
                            return statement.step() && !statement.isNull(0) ? Integer.valueOf((int) statement.getLong(0)) : null;
                        } finally {
                            statement.close();
                        }
                    }
                case 13:
                    {
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("SELECT COUNT(queue_id) FROM queue_table");
                        int count;
                        try {
                            // Same shape as case 11, applied to queue_table; no row yields 0.
                            count = statement.step() ? (int) statement.getLong(0) : 0;
                        } finally {
                            statement.close();
                        }
                        return count;
                    }
                // Any variant not listed, negative ones included, ends here.
                default:
                    {
                        MaterialDialog dialog = (MaterialDialog) obj;
                        // Action 300 with a sleep timer pending cancels it (SleepTimer).
                        GenericEvent.postAction(300);
                        return Unit.INSTANCE;
                    }
            }
        } catch (Throwable undeclared) {
            // rethrow never returns normally; it only lets this be written as a throw statement.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the erased T passes the original throwable on unwrapped.
        throw (T) thrown;
    }
}
