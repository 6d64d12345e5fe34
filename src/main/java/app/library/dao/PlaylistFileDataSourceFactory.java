/*
 * Each create() call builds a new TrackOrPlaylistListLoader in mode 0 over the DAO's database and
 * the stored query, so a loader replaced after invalidation pages the same query and reacts to
 * playlist_file_table changes.
 */
package app.library.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.paging.DataSource;
import app.media.Playlist;

public final class PlaylistFileDataSourceFactory extends DataSource.Factory<Integer,Playlist> {
    public final PlaylistFileDaoImpl playlistFileDao;
    public final SupportSQLiteQuery query;

    public PlaylistFileDataSourceFactory(PlaylistFileDaoImpl playlistFileDao, SupportSQLiteQuery query) {
        this.playlistFileDao = playlistFileDao;
        this.query = query;
    }

    @Override
    public DataSource create() {
        return new TrackOrPlaylistListLoader(playlistFileDao.database, query, new String[]{"playlist_file_table"},0);
    }
}
