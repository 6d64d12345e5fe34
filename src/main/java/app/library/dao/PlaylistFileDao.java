package app.library.dao;

import app.database.EntityInsertAdapter;
import app.database.QueryRequest;
import app.media.Playlist;
import app.rx.Observable;
import app.rx.ObservableScope;
import data.model.Setting;

import java.util.List;

/**
 * Contract for playlist_file_table access. The implementation keeps the uri in Setting.key, the
 * display name in value and the id in rank.
 */
public abstract class PlaylistFileDao extends EntityInsertAdapter {
    public PlaylistFileDao() {
        super(0);
    }

    public abstract void clearAll();

    public abstract void deletePlaylistFileById(long id);

    public abstract ObservableScope observePlaylistFileNames();

    public abstract Observable<List<Playlist>> observePlaylistFilesQuery(QueryRequest query);

    public abstract List<Playlist> getPlaylistFiles(QueryRequest query);

    public abstract List<Setting> observePlaylistFiles();

    public abstract PlaylistFileDataSourceFactory playlistFileDataSource(QueryRequest query);

    /**
     * Returns null when no row has this uri.
     */
    public abstract Setting getPlaylistFileByUri(String fileUri);
}
