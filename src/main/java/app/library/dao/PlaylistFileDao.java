/*
 * The contract for reading and writing playlist_file_table. Rows travel as Setting for writes,
 * single lookups and the full list, as Playlist for query-driven lists, and through
 * PlaylistFileDataSourceFactory for paging. findByPath is the only method with a body, and it
 * forwards to getPlaylistFileByUri.
 */
package app.library.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import app.media.Playlist;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import data.model.Setting;

import java.util.List;

public abstract class PlaylistFileDao {
    public PlaylistFileDao() {
    }

    public abstract void clearAll();

    public abstract void deletePlaylistFileById(long id);

    /**
     * In PlaylistFileDaoImpl this emits the count of distinct playlist_file_id values.
     */
    public abstract Single observePlaylistFileNames();

    public abstract Flowable<List<Playlist>> observePlaylistFilesQuery(SupportSQLiteQuery query);

    public abstract List<Playlist> getPlaylistFiles(SupportSQLiteQuery query);

    /**
     * In PlaylistFileDaoImpl this runs once and returns all rows, with no later updates.
     */
    public abstract List<Setting> observePlaylistFiles();

    public abstract PlaylistFileDataSourceFactory playlistFileDataSource(SupportSQLiteQuery query);

    public abstract Setting getPlaylistFileByUri(String fileUri);

    /** Adds the row and returns its id. */
    public abstract long insert(Object playlistFile);

    public abstract void insertAll(Object[] playlistFiles);

    /**
     * Rows are matched by the id held in each Setting's rank.
     */
    public abstract void updateAll(List<Setting> playlistFiles);

    /** The first row of the query, or null. */
    public abstract Object querySingle(SupportSQLiteQuery query);

    /** The row of this path, or null. */
    public final Setting findByPath(String path) {
        return getPlaylistFileByUri(path);
    }
}
