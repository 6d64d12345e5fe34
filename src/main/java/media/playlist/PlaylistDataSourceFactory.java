/*
 * Creates a new PlaylistDataSource on each create call from the stored settings, every one sharing
 * the same PlaylistFileDataSourceState, and keeps the newest in latestSource.
 */
package media.playlist;

import android.content.Context;

import androidx.paging.DataSource;

import app.files.SizedLocalFile;

public final class PlaylistDataSourceFactory extends DataSource.Factory<Integer, SizedLocalFile> {
    public final Context context;
    public PlaylistDataSource latestSource;
    public boolean reorder;
    public final PlaylistFileDataSourceState state;
    /**
     * type and reorder can be changed between calls; the new values reach only sources created
     * afterwards.
     */
    public int type;

    public PlaylistDataSourceFactory(
            final Context context,
            final PlaylistFileDataSourceState state,
            final int type,
            final boolean reorder) {
        super();
        this.context = context;
        this.state = state;
        this.type = type;
        this.reorder = reorder;
    }

    @Override  // app.flow.DataSource$Factory
    public final DataSource<Integer, SizedLocalFile> create() {
        this.latestSource = new PlaylistDataSource(this.context, this.state, this.type, this.reorder);
        return this.latestSource;
    }

}
