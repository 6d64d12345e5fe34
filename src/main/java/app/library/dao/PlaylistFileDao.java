package app.library.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import app.media.Playlist;
import io.reactivex.rxjava3.core.Observable;
import app.rx.ObservableScope;
import data.model.Setting;

import java.util.List;

/**
 * Contract for playlist_file_table access. The implementation keeps the uri in Setting.key, the
 * display name in value and the id in rank.
 */
public abstract class PlaylistFileDao {
    public PlaylistFileDao() {
    }

    public abstract void clearAll();

    public abstract void deletePlaylistFileById(long id);

    public abstract ObservableScope observePlaylistFileNames();

    public abstract Observable<List<Playlist>> observePlaylistFilesQuery(SupportSQLiteQuery query);

    public abstract List<Playlist> getPlaylistFiles(SupportSQLiteQuery query);

    public abstract List<Setting> observePlaylistFiles();

    public abstract PlaylistFileDataSourceFactory playlistFileDataSource(SupportSQLiteQuery query);

    /**
     * Returns null when no row has this uri.
     */
    public abstract Setting getPlaylistFileByUri(String fileUri);
}
