/*
 * Groups sixteen callbacks selected by kind: a navigation view mode stream, a widget update, sort
 * keys for files and tracks, and three SQL statements run on a connection. The input type each
 * branch expects is fixed by kind and cast inside that branch. Any throwable from a branch passes
 * through rethrow unchanged.
 */
package app.functions;

import android.widget.RemoteViews;

import cache.BoundedCache;
import app.files.FileEntry;
import app.files.LocalFile;
import app.functions.Callback;
import app.media.Track2;
import operators.MapOperator;
import optional.PreferenceStore;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import strings.CaseUtils;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.util6.Pair2;
import kotlin.Unit;
import app.widget.AbstractWidgetProvider;
import app.widget.WidgetState;

public final class QueryFunction implements Callback {
    public final int kind;

    public QueryFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            switch (this.kind) {
                case 0:
                    NavViewMode.Companion navViewCompanion = NavViewMode.Companion;
                    // Reads "nav_view_mode" with 0 as the default, so an unset preference maps
                    // through NavViewColorMapper to SELECTED_PRIMARY.
                    io.reactivex.rxjava3.core.Observable navViewMode = ((PreferenceStore) input).getInteger(0, "nav_view_mode").asObservable();
                    NavViewColorMapper navViewColorMapper = NavViewColorMapper.INSTANCE;
                    return new MapOperator(navViewMode, navViewColorMapper);
                case 1:
                    int noFlags = AbstractWidgetProvider.NO_FLAGS;
                    Pair2 pair2 = (Pair2) input;
                    WidgetState widgetState = (WidgetState) pair2.first;
                    RemoteViews remoteViews = (RemoteViews) pair2.second;
                    // The pair carries the widget state and the views already built for it; this
                    // pushes those views to that widget id.
                    widgetState.getAppWidgetManager().updateAppWidget(widgetState.getWidgetId(), remoteViews);
                    return Unit.INSTANCE;
                case 2:
                    // The lowercased path serves as a case-insensitive key; kinds 2, 3, 5, 9, 11
                    // and 12 all produce this same value.
                    return CaseUtils.lowercase("getDefault(...)", ((LocalFile) input).getPath(), "toLowerCase(...)");
                case 3:
                    return CaseUtils.lowercase("getDefault(...)", ((LocalFile) input).getPath(), "toLowerCase(...)");
                case 4:
                    return ((LocalFile) input).getPath();
                case 5:
                    return CaseUtils.lowercase("getDefault(...)", ((LocalFile) input).getPath(), "toLowerCase(...)");
                case 6:
                    // Lowercased track name, used as a sort key.
                    return CaseUtils.lowercase("getDefault(...)", ((Track2) input).name, "toLowerCase(...)");
                case 7:
                    return Integer.valueOf(((Track2) input).trackNo);
                case 8:
                    // Lowercased album name, used as a sort key.
                    return CaseUtils.lowercase("getDefault(...)", ((Track2) input).album, "toLowerCase(...)");
                case 9:
                    return CaseUtils.lowercase("getDefault(...)", ((FileEntry) input).getPath(), "toLowerCase(...)");
                case 10:
                    LocalFile trackFile = (FileEntry) input;
                    BoundedCache<String, Pair2<AudioTag, Long>> tagCache = AudioTagCache.CACHE;
                    // Track number from the audio tag cached for the file's path.
                    return Integer.valueOf(AudioTagCache.getTag(trackFile.getPath()).getTrackNo());
                case 11:
                    return CaseUtils.lowercase("getDefault(...)", ((FileEntry) input).getPath(), "toLowerCase(...)");
                case 12:
                    return CaseUtils.lowercase("getDefault(...)", ((LocalFile) input).getPath(), "toLowerCase(...)");
                case 13:
                    SQLiteStatement artistCount = ((SQLiteConnection) input).prepare("SELECT COUNT(DISTINCT artist_id) FROM artist_albums");
                    try {
                        // COUNT without grouping yields one row, so null comes back only if step
                        // finds no row or the column is null. Otherwise the long count is narrowed
                        // to int; for example, 42 stays 42.
                        if (!artistCount.step() || artistCount.isNull(0)) {
                            return null;
                        }
                        return Integer.valueOf((int) artistCount.getLong(0));
                    } finally {
                        // Closed in finally, so the statement is released on both return paths and
                        // on a throw.
                        artistCount.close();
                    }
                case 14:
                    // Removes composers that have no entry in composer_tracks, in a single
                    // statement on the same connection.
                    SQLiteStatement deleteComposers = ((SQLiteConnection) input).prepare("DELETE FROM composers WHERE composer_id NOT IN (SELECT DISTINCT composer_id FROM composer_tracks)");
                    try {
                        deleteComposers.step();
                    } finally {
                        deleteComposers.close();
                    }
                    return Unit.INSTANCE;
                default:
                    SQLiteStatement playlistFileCount = ((SQLiteConnection) input).prepare("SELECT COUNT(DISTINCT playlist_file_id) FROM playlist_file_table");
                    try {
                        // Same contract as the artist count: null when there is no row or the
                        // count is null, otherwise the number of distinct playlist file ids as an
                        // int.
                        if (!playlistFileCount.step() || playlistFileCount.isNull(0)) {
                            return null;
                        }
                        return Integer.valueOf((int) playlistFileCount.getLong(0));
                    } finally {
                        playlistFileCount.close();
                    }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
