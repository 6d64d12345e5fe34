/*
 * Groups single-argument callbacks behind one Function1, with the branch picked by the kind given
 * to the constructor. The branches refresh the widget when a passed position differs from the
 * stored one, return one value taken from a LocalFile, FileEntry or Track2 (some through
 * AudioTagCache tags), open the add-to-playlist page for chosen files through EventBus, hand
 * entries to a SongsTabView processor, or, for any other kind, count distinct song ids in tracks.
 * Any failure reaches the caller unchanged through sneakyThrow.
 */
package app.widget;

import app.media.Track2;

import app.text.Strings;

import app.media2.FileUtils;

import app.files.FileEntry;
import app.files.LocalFile;

import app.tags.AudioTag;
import app.tags.AudioTagCache;

import app.cache.TrackMap;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.playinginfo.PositionPairHolder;

import app.playlistadd.PlaylistAddToSelectedFiles;

import app.nav.screens.PlaylistAddToPage;

import app.media.browse.SongsTabView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TrackQueryFunction implements Function1 {

    /**
     * Fixed at construction. Values 0 to 16 pick the matching case, and any other value runs the
     * track count in the default branch.
     */
    public final int kind;

    public TrackQueryFunction(int kind) {
        this.kind = kind;
    }


    @Override
    public final Object invoke(Object obj) {
        try {
            switch (kind) {
                case 0:
                    Pair partition = (Pair) obj;
                    Integer qPos = (Integer) partition.getFirst();
                    WidgetState state = (WidgetState) partition.getSecond();
                    // Widgets are redrawn only when the queue length actually changed, so
                    // repeated calls with the same length do nothing. The new length is stored as
                    // pending, and the state is built again so that it shows it.
                    if (WidgetUpdater.queueHolder.current != qPos.intValue()) {
                        // Only pending is written here. current, which the test above reads, is
                        // not changed by this branch. The state is rebuilt from the track already
                        // held in the passed WidgetState.
                        PositionPairHolder holder = WidgetUpdater.queueHolder;
                        holder.pending = qPos;
                        WidgetUpdater.updateWidgets(WidgetUpdater.buildWidgetState(state.getTrack()));
                    }
                    return Unit.INSTANCE;
                case 1:
                    // Kind 1 returns its argument unchanged.
                    return obj;
                case 2:
                    return Strings.lowercase("getDefault(...)", FileUtils.getExtension(((FileEntry) obj).file), "toLowerCase(...)");

                case 3:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 4:
                    TrackMap<String, Pair<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                    // The tag is looked up in AudioTagCache by file path. Its album here, or its
                    // artist in kind 10, is passed through Strings.lowercase.
                    return Strings.lowercase("getDefault(...)",
                            AudioTagCache.getTag(((LocalFile) obj).getPath()).getAlbum(),
                            "toLowerCase(...)");
                case 5:
                    // lastModified is boxed as Long to fit the Object return.
                    return Long.valueOf(((LocalFile) obj).file.lastModified());
                case 6:
                    return ((Track2) obj).mediaType;
                case 7:
                    // Kinds 7 and 8 are identical, as are 9, 11 and 12 on FileEntry paths and 3,
                    // 13 and 14 on LocalFile paths.
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).name, "toLowerCase(...)");
                case 8:
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).name, "toLowerCase(...)");
                case 9:
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 10:
                    TrackMap<String, Pair<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                    return Strings.lowercase("getDefault(...)",
                            AudioTagCache.getTag(((FileEntry) obj).getPath()).getArtist(),
                            "toLowerCase(...)");
                case 11:
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 12:
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 13:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 14:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 15:
                    List files = (List) obj;
                    EventBus bus = EventBus.getDefault();
                    // The file list is posted sticky first, so the page opened by the next post
                    // can still read it after it subscribes. A plain post would reach only the
                    // current subscribers.
                    bus.postSticky(new PlaylistAddToSelectedFiles(files));
                    bus.post(new PlaylistAddToPage());
                    return Unit.INSTANCE;
                case 16:
                    Pair p = (Pair) obj;
                    // The pair carries the processor first and the entries second.
                    SongsTabView.EntryProcessor songsTabViewEntryProcessor = (SongsTabView.EntryProcessor) p.getFirst();
                    List entries = (List) p.getSecond();
                    songsTabViewEntryProcessor.process(entries);
                    return Unit.INSTANCE;
                default:
                    SQLiteConnection it = (SQLiteConnection) obj;
                    String sql = "SELECT COUNT(DISTINCT song_id) FROM tracks";
                    SQLiteStatement sqlStatement = it.prepare(sql);
                    try {
                        // COUNT yields one row, so step() normally succeeds. The result is null if
                        // no row or a NULL comes back, and the long count is narrowed to int. The
                        // finally closes the statement after the value is computed.
                        return sqlStatement.step() && !sqlStatement.isNull(0)
                                ? Integer.valueOf((int) sqlStatement.getLong(0))
                                : null;
                    } finally {
                        sqlStatement.close();
                    }
            }
        } catch (Throwable th) {
            // Any failure, checked or unchecked, reaches the caller as its original type.
            throw sneakyThrow(th);
        }
    }

    // Lets checked exceptions from the database calls pass through invoke() undeclared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
