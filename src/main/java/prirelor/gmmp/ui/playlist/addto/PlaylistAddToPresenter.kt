/*
 * Presenter for picking a playlist to add items to. It reads an append flag from its bundle and
 * the sticky PlaylistRepository from the EventBus. When the view is a ListView, it attaches
 * view-mode, sort, recycler, add-to, FAB and transition behaviors. The FAB action loads playlists
 * on the io scheduler and delivers them on the main thread to a PlaylistObserver.
 */
package prirelor.gmmp.ui.playlist.addto

import android.content.Context
import android.os.Bundle
import cd.FabController
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prirelor.gmmp.R
import prirelor.gmmp.ui.playlist.list.PlaylistListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import i8.PlaylistItem
import ib.ListView
import io.reactivex.rxjava3.schedulers.Schedulers
import jc.PlaylistObserver
import jc.PlaylistRepository
import jc.PlaylistSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import k9.EventBusSubscriber
import org.greenrobot.eventbus.EventBus
import pd.FilterMetadataKey
import pd.MenuBehavior
import wd.SortMenuBehavior
import io.reactivex.rxjava3.core.Observable
import xd.ViewModeBehavior
import rx.FlowCollector
import zd.PlaylistAddToBehavior

class PlaylistAddToPresenter(context: Context, bundle: Bundle?) : PlaylistListPresenter(context, bundle) {

    class Factory : PresenterFactoryBase<PlaylistAddToPresenter>()

    /**
     * Defaults to true both when there is no bundle and when the key is absent.
     */
    val appendMode = bundle?.getBoolean("playlistAppend", true) ?: true

    override val layoutId = R.layout.frag_add_to_playlist

    /**
     * Read once at construction, so it is null when no PlaylistRepository sticky event has been
     * posted by then.
     */
    val playlistRepository: PlaylistRepository? =
            EventBus.getDefault().getStickyEvent(PlaylistRepository::class.java)

    init {
        EventBusSubscriber.EventBusSubscriberUtil.register(PlaylistRepository::class.java)
    }

    override fun setupBehaviors() {
        // If the view is not a ListView of PlaylistItem, no behaviors are added.
        val view = view as? ListView<PlaylistItem> ?: return

        addBehavior(MenuBehavior::class,
                ViewModeBehavior(R.menu.menu_gm_shared_view_mode, listState))

        addBehavior(MenuBehavior::class,
                SortMenuBehavior(R.menu.menu_gm_sort_playlist_list, listState))

        addBehavior(LifecycleBehavior::class,
                RecyclerBehavior(context, view, listState))

        // The repository may be null here, and the append flag decides how PlaylistAddToBehavior
        // uses it.
        addBehavior(FilterMetadataKey::class,
                PlaylistAddToBehavior(playlistRepository, appendMode))

        addBehavior(LifecycleBehavior::class,
                FabBehavior(view as FabController, {
                    FlowCollector.subscribe(Observable.create(PlaylistSource(this))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()),
                            PlaylistObserver(this))
                }, null))

        addBehavior(LifecycleBehavior::class,
                TransitionBehavior(listState))
    }
}
