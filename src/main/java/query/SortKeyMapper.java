/*
 * Maps one argument to a value by the variant fixed at construction. Many cases return a key from
 * a file entry, track, episode or podcast, and several lowercase text through Strings.lowercase.
 * Case 10 and the default post EventBus events. Cases 13 and 14 prune library tables and return
 * how many rows changed. Any throwable leaves invoke unchanged through rethrow.
 */
package query;

import app.library.dao.RawQueries;
import app.cache.TrackMap;
import org.greenrobot.eventbus.EventBus;
import app.files.FileEntry;
import app.files.LocalFile;
import app.functions.Callback;
import app.media.Episode;
import app.media.Podcast;
import app.media.Release;
import app.media.Track2;
import app.nav.screens.AlbumArtSelectorPage;
import app.nav.screens.NavigationEntry;
import app.nav.screens.PlaylistAddToPage;
import app.playlistadd.PlaylistAddToSelectedFiles;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.text.Strings;
import app.util5.AppUtils;
import app.util6.Pair2;
import kotlin.Unit;
import java.util.List;

public final class SortKeyMapper implements Callback {
    // Selects which of the mappings below this instance performs.
    public final int variant;

    public SortKeyMapper(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0:
                    // A null argument becomes the text "null" rather than an exception.
                    return String.valueOf(obj);
                case 1:
                    // File.lastModified gives 0 for a file that does not exist.
                    return ((FileEntry) obj).file.lastModified();
                case 2:
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 3:
                    {
                        FileEntry entry = (FileEntry) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        // Returns the track number of the tag AudioTagCache gives for the path,
                        // without defaulting it.
                        return AudioTagCache.get(entry.getPath()).getTrackNo();
                    }
                case 4:
                    {
                        FileEntry entry = (FileEntry) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        return Strings.lowercase("getDefault(...)", AudioTagCache.get(entry.getPath()).getAlbum(), "toLowerCase(...)");
                    }
                case 5:
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).name, "toLowerCase(...)");
                case 6:
                    // Unlike case 5, the album is returned without lowercasing.
                    return ((Track2) obj).album;
                case 7:
                    {
                        LocalFile entry = (LocalFile) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        Integer discNumber = AudioTagCache.get(entry.getPath()).getDiscNumber();
                        // A null disc number is returned as 0.
                        if (discNumber != null) {
                            return discNumber;
                        }
                        return 0;
                    }
                case 8:
                    // Cases 8 and 9 both return the lowercased path.
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 9:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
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
                    return ((Episode) obj).name;
                case 12:
                    return ((Podcast) obj).name;
                case 13:
                    {
                        SQLiteConnection database = (SQLiteConnection) obj;
                        // Deletes albums that no track row points at by album_id; an album with
                        // any track is kept.
                        SQLiteStatement statement = database.prepare("DELETE FROM albums WHERE NOT EXISTS (SELECT album_id FROM tracks WHERE albums.album_id=tracks.album_id GROUP BY tracks.album_id)");
                        int changed;
                        try {
                            statement.step();
                            // changedRowCount is read right after the step and before the
                            // statement closes, and that number is what the case returns.
                            changed = RawQueries.changedRowCount(database);
                        } finally {
                            statement.close();
                        }
                        return changed;
                    }
                case 14:
                    {
                        SQLiteConnection database = (SQLiteConnection) obj;
                        // For each track_uri, keeps only the row with the smallest song_id and
                        // deletes the rest, so rows 5, 7 and 9 sharing a uri leave only 5. Rows
                        // whose uri starts with /CUE| or ends in .cue are not deleted by this
                        // statement; SQLite's LIKE ignores ASCII case, so .CUE counts too.
                        SQLiteStatement statement = database.prepare("DELETE FROM tracks WHERE (track_uri NOT LIKE '/CUE|%' AND track_uri NOT LIKE '%.cue') AND song_id NOT IN (SELECT MIN(song_id) FROM tracks GROUP BY track_uri)");
                        int changed;
                        try {
                            statement.step();
                            // Same count read as case 13, taken before close.
                            changed = RawQueries.changedRowCount(database);
                        } finally {
                            statement.close();
                        }
                        return changed;
                    }
                // Any variant not listed, negative ones included, handles a Release here.
                default:
                    {
                        Release release = (Release) obj;
                        // A release id of -1 posts nothing; otherwise the album is written into
                        // the new page's arguments before the page is posted.
                        if (release.id != -1L) {
                            EventBus eventBus = EventBus.getDefault();
                            NavigationEntry entry = new AlbumArtSelectorPage();
                            AppUtils.writeAlbum(entry.arguments, release);
                            eventBus.post(entry);
                        }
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
