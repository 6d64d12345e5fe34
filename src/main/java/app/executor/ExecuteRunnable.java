package app.executor;

import android.content.Context;

import java.util.List;

import app.event.ProgressBarEvent;
import org.greenrobot.eventbus.EventBus;
import app.albumart2.AlbumArtSelector;
import app.albumart2.AlbumArtSelectorView;
import app.albumart2.ArtLoadTask;
import app.library.dao.AlbumDao;
import app.media.AppUtils;
import app.media.AlbumArt;
import app.actions.ResourceUtils;
import prirelor.gmmp.R;
import app.media.Release;
import app.query.AlbumArtistAliases;
import app.query.AlbumColumn;
import app.query.NamedField;
import io.reactivex.rxjava3.disposables.Disposable;
import mainthread.MainSchedulers;
import java.util.concurrent.Executor;
import app.collections.ArrayUtils;
import app.collections.ListUtils;

import prirelor.gmmp.data.database.GMDatabase;
import androidx.lifecycle.LifecycleOwner;

/**
 * kind is the last constructor argument. kind 0 expects an Executor and a Runnable; other kinds expect an AlbumArtSelectorView, an AlbumArtSelector and a lifecycle
 * host, in that order.
 */
public final class ExecuteRunnable
        implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ExecuteRunnable(final Object first,
            final Object second,
            final Object third,
            final int kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0:
                final Executor owner = (Executor) first;
                final Runnable runnable = (Runnable) second;

                // Only queues the runnable, so the calling thread never runs it.
                owner.execute(runnable);
                break;

            default:
                final AlbumArtSelector selector = (AlbumArtSelector) second;
                final AlbumArtSelectorView albumArtSelectorView = (AlbumArtSelectorView) first;
                final LifecycleOwner lifecycleHost = (LifecycleOwner) third;

                // The progress bar goes on first; this method turns it off only when no
                // ArtLoadTask was scheduled.
                EventBus.getDefault().post(new ProgressBarEvent(true));

                // The selector is reset to the single default entry before the lookup, so it shows
                // that entry if nothing is found.
                List items = AppUtils.wrapInList(new AlbumArt("", ResourceUtils.getString(R.string.searching_album_art)));
                selector.setItems(items);

                Disposable artLoadTask = null;

                // selector.source must be a Release, or this cast throws.
                final Release firstItem = selector.source;
                final Context context = albumArtSelectorView.context;

                // Create the shared database instance on first use.
                GMDatabase database = GMDatabase.getInstance(context);
                final AlbumDao cacheDao = database.getCacheDao();

                final List fields = ArrayUtils.listOf(new NamedField[]{
                        AlbumArtistAliases.getAliasedAlbumArtistField(), AlbumColumn.ALBUM, AlbumColumn.ART});
                final Long id = firstItem.id;
                // get() blocks the running thread until the query returns. Only the first row is
                // used, and a null result skips the art load.
                final Release secondItem = (Release) ListUtils.firstOrNull((List) AlbumDao.observeAlbums(
                        cacheDao, fields, null, id, 26).blockingFirst());

                if (secondItem != null) {
                    albumArtSelectorView.showResults(secondItem);

                    final ArtLoadTask newArtLoadTask = new ArtLoadTask(
                            albumArtSelectorView, secondItem, lifecycleHost, selector);
                    // A non-null handle here leaves the progress bar on below. The task binds the
                    // lifecycle, which is only allowed on the main thread; its searches run on io.
                    artLoadTask = MainSchedulers.main()
                            .scheduleDirect(newArtLoadTask);
                }

                // Didn't fire another task, so cancel the progress.
                if (artLoadTask == null) {
                    EventBus.getDefault().post(new ProgressBarEvent(false));
                }
        }
    }
}
