/*
 * Collects twenty-one unrelated callbacks behind one Callback, selected by kind. They cover
 * preference streams, a widget refresh, database cleanup, SQL text building, sort keys for files
 * and tracks, and a few actions. The input's expected type depends on kind and is cast inside the
 * branch, so a mismatch throws ClassCastException. Every throwable from a branch, checked or not,
 * propagates unchanged through rethrow and is not wrapped.
 */
package app.functions;

import app.actions.PlaylistActions;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import builders.StringBuilders;
import cache.BoundedCache;
import app.collections.ArrayUtils;
import app.query.AlbumArtistAliases;
import app.query.ArtistColumn;
import core.AppContext;
import settings.AppPreferences;
import app.event.CurrentTrackEvent;
import app.event.GenericEvent;
import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.functions.Callback;
import app.media.Track2;
import messaging.MessageBus;
import operators.MapOperator;
import optional.PreferenceStore;
import query.Join;
import query.QueryBuilder;
import query.QueryWhereClause;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import strings.CaseUtils;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.util6.Pair2;
import kotlin.Unit;
import app.widget.WidgetUpdater;

import com.afollestad.materialdialogs.files.DialogFolderChooserExtKt;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;

public final class MiscFunction implements Callback {
    /**
     * Branch selector: 0 to 19 have their own cases, and any other value opens the track metadata
     * editor.
     */
    public final int kind;

    public MiscFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            switch (this.kind) {
                case 0:
                    TabLayoutBgMode.Companion tabLayoutCompanion = TabLayoutBgMode.Companion;
                    // Reads "tab_layout_bg_mode" with 0 as the default and maps each emitted int
                    // through TabLayoutColorMapper, so 0 becomes PRIMARY and any other value
                    // ACCENT.
                    io.reactivex.rxjava3.core.Observable tabLayoutMode = ((PreferenceStore) input).getInteger(0, "tab_layout_bg_mode").asObservable();
                    TabLayoutColorMapper tabLayoutColorMapper = TabLayoutColorMapper.INSTANCE;
                    return new MapOperator(tabLayoutMode, tabLayoutColorMapper);
                case 1:
                    Integer num = (Integer) input;
                    // Widgets are rebuilt only when the incoming value differs from the last one
                    // recorded. Without a sticky current track event, the widget state is built
                    // from null.
                    if (WidgetUpdater.queueHolder.last != num.intValue()) {
                        CurrentTrackEvent currentTrackEvent = MessageBus.getDefault().getSticky(CurrentTrackEvent.class);
                        WidgetUpdater.updateWidgets(WidgetUpdater.buildWidgetState(currentTrackEvent != null ? currentTrackEvent.currentTrack : null));
                    }
                    return Unit.INSTANCE;
                case 2:
                    GMDatabase gMDatabase = (GMDatabase) input;
                    // Clears cache, genre, search, queue and stats data in this order; if one call
                    // throws, the later ones do not run.
                    gMDatabase.getLyricsDao().invalidate();
                    gMDatabase.getCacheDao().invalidate();
                    gMDatabase.getGenreDao().deleteAllArtists();
                    gMDatabase.getSearchDao().deleteAll();
                    gMDatabase.getQueueDao().clearAll();
                    gMDatabase.getStatsDao().deleteAll();
                    return Unit.INSTANCE;
                case 3:
                    Join join = (Join) input;
                    String leftSql = QueryBuilder.INSTANCE.fieldToSqlWithTable(join.leftField);
                    String rightSql = QueryBuilder.INSTANCE.fieldToSqlWithTable(join.rightField);
                    StringBuilder sb = new StringBuilder();
                    sb.append(join.joinType);
                    sb.append(" JOIN ");
                    // Produces "<joinType> JOIN <table> ON <left> = <right>". For example, type
                    // LEFT, table albums and rendered fields a and b give "LEFT JOIN albums ON a =
                    // b".
                    StringBuilders.appendAll(sb, join.table, " ON ", leftSql, " = ");
                    return sb.append(rightSql).toString();
                case 4:
                    // Stores the mode under the current orientation's key and the other one.
                    String str = (String) input;
                    SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
                    Resources resources = AppContext.resources;
                    Configuration configuration;
                    // Missing resources or a missing configuration count as portrait.
                    boolean landscape = (resources == null || (configuration = resources.getConfiguration()) == null || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) ? false : true;
                    String currentKey = "uiSettings_navigationMode_landscape";
                    // Both orientation checks read the same configuration, so the two keys always
                    // receive the same value. In landscape, otherKey is the plain key and
                    // currentKey the landscape one; in portrait the roles swap.
                    String otherKey = landscape ? "uiSettings_navigationMode" : "uiSettings_navigationMode_landscape";
                    Resources resources2 = AppContext.resources;
                    Configuration configuration2;
                    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so this test
                    // matches the one above.
                    if (resources2 == null || (configuration2 = resources2.getConfiguration()) == null || configuration2.orientation != 2) {
                        currentKey = "uiSettings_navigationMode";
                    }
                    editor.putString(otherKey, str);
                    editor.putString(currentKey, str);
                    // apply updates the in-memory values at once and writes them to disk
                    // asynchronously.
                    editor.apply();
                    return Unit.INSTANCE;
                case 5:
                    // Sort key: the file path in lowercase.
                    return CaseUtils.lowercase("getDefault(...)", ((LocalFile) input).getPath(), "toLowerCase(...)");
                case 6:
                    LocalFile localFile = (LocalFile) input;
                    SourceFileEntry sourceFileEntry = localFile instanceof SourceFileEntry ? (SourceFileEntry) localFile : null;
                    AudioTag audioTag;
                    // Track number from the file's audio tag, or 0 when the file is not a
                    // SourceFileEntry or has no tag.
                    return Integer.valueOf((sourceFileEntry == null || (audioTag = sourceFileEntry.source) == null) ? 0 : audioTag.getTrackNo());
                case 7:
                    // File size in bytes; File.length returns 0 for a file that does not exist.
                    return Long.valueOf(((FileEntry) input).file.length());
                case 8:
                    return Integer.valueOf(((Track2) input).mediaType);
                case 9:
                    return ((Track2) input).dateAdded;
                case 10:
                    return CaseUtils.lowercase("getDefault(...)", ((FileEntry) input).getPath(), "toLowerCase(...)");
                case 11:
                    return ((FileEntry) input).getPath();
                case 12:
                    LocalFile artistFile = (FileEntry) input;
                    BoundedCache<String, Pair2<AudioTag, Long>> tagCache = AudioTagCache.CACHE;
                    // Reads the artist from the tag AudioTagCache returns for the path and
                    // lowercases it for sorting.
                    return CaseUtils.lowercase("getDefault(...)", AudioTagCache.getTag(artistFile.getPath()).getArtist(), "toLowerCase(...)");
                case 13:
                    return ((FileEntry) input).getPath();
                case 14:
                    GenericEvent.postAction(101);
                    return Unit.INSTANCE;
                case 15:
                    // Accepts only files that are not hidden and are readable.
                    return Boolean.valueOf(!((File) input).isHidden() && ((File) input).canRead());
                case 16:
                    return ArrayUtils.join((String[]) input, null, 62);
                case 17:
                    QueryWhereClause queryWhereClause = (QueryWhereClause) input;
                    if (queryWhereClause.field == ArtistColumn.ID) {
                        // A filter on the artist id is rewritten to the aliased album artist id
                        // column; other fields keep their own name. The value is appended as is,
                        // so field x with value 5 gives "x=5".
                        return AlbumArtistAliases.getAliasedAlbumArtistIdField().getFname() + "=" + queryWhereClause.value;
                    }
                    return queryWhereClause.field.getFname() + "=" + queryWhereClause.value;
                case 18:
                    return Unit.INSTANCE;
                case 19:
                    SQLiteStatement deleteArtists = ((SQLiteConnection) input).prepare("DELETE FROM artists");
                    try {
                        // close runs in finally, so the statement is released even if step throws.
                        deleteArtists.step();
                    } finally {
                        deleteArtists.close();
                    }
                    return Unit.INSTANCE;
                default:
                    PlaylistActions.startTrackMetadataEditor((Track2) input);
                    return Unit.INSTANCE;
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
