package app.behavior.list

import android.content.Context
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import app.lambda.MultiActionLambda
import app.player.ui.PlayerUiState
import app.player.ui.QueueState
import app.query.QueueColumn
import app.ui.base.BasePresenter
import app.ui.queue.BaseQueuePresenter
import app.ui.queue.LibraryView
import app.viewmodel.BaseAdViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import query.QueryBuilder
import query.QueryOrderBy
import query.QueryParams

/**
 * The rows of the queue screen: while the screen is started, the music service's queue is loaded
 * page by page (50 rows), in shuffle order when the queue is shuffled, with the columns the rows'
 * metadata lines use, and each new list goes to the view (MultiActionLambda kind 4) scrolled to the
 * current track. [callForSort] keeps the list on the playing row when it updates.
 */
class ListBehavior(
    private val context: Context,
    private val view: LibraryView,
    private val state: QueueState,
    private val host: BaseQueuePresenter<*>,
    private val callForSort: Boolean
) : BaseAdViewModel() {

    private val uiState = PlayerUiState()
    private var rows: Disposable? = null

    override fun onStart() {
        rows?.dispose()
        val queue = BasePresenter.musicService?.queueManager ?: return
        val order = if (queue.isShuffle) QueueColumn.SHUFFLE_POSITION else QueueColumn.TRACK_POSITION
        val key = state.keyState.currentValueState().value ?: QueueState.DEFAULT_KEY
        val fields = state.linesByKey[key].orEmpty().flatMap { it.fields }.distinct()
        val query = QueryBuilder.queueQuery(QueryParams(fields, orderBy = listOf(QueryOrderBy(order, false))))
        val config = PagedList.Config.Builder().setPageSize(50).build()
        val update = MultiActionLambda(4, host, uiState)
        rows = RxPagedListBuilder(queue.queueDao.createQuery(query), config)
            .setFetchScheduler(Schedulers.io())
            .setNotifyScheduler(AndroidSchedulers.mainThread())
            .buildObservable()
            .subscribe({ list ->
                if (callForSort) {
                    uiState.scrollPositionState().value = queue.position
                }
                uiState.lastUpdateTime = System.currentTimeMillis()
                update(list)
            }, { error -> android.util.Log.e("ListBehavior", "queue rows", error) })
    }

    override fun onStopOwner(owner: androidx.lifecycle.LifecycleOwner) {
        rows?.dispose()
        rows = null
    }

    override fun destroy() {
        rows?.dispose()
        rows = null
    }
}
