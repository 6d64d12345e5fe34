package dialogs

import android.content.Context
import app.actions.FileDeleteActions
import app.playlist.PlaylistDetailsPresenter
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The confirm button of the playlist editor's "delete playlist" dialog: the playlist file is
 * deleted by background work (its database rows go with it). The playlist id lookup reads the
 * database, so the work is built off the main thread.
 */
class ConfirmAction(private val presenter: PlaylistDetailsPresenter) : (Context) -> Any? {
    override fun invoke(context: Context): Any? {
        val file = presenter.state.playlistFile.source
        val appContext = context.applicationContext
        Completable.fromAction {
            FileDeleteActions.enqueueWork(FileDeleteActions.buildPlaylistDeleteWork(appContext, listOf(file)))
        }.subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
        return Unit
    }
}
