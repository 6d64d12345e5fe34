/*
 * Decides which of two metadata fragments the activity shows, based on fragment_type in the
 * arguments. It closes the activity or shows a dialog in reply to main-thread bus events. Close
 * events and dialogs act only when their type or text matches fragmentType. Any ResultEvent sets
 * the result and finishes.
 */
package prirelor.gmmp.ui.main.talledex

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import events.ResultEvent
import app.event.TextHolder
import app.talledex.TalleDexCloseEvent
import app.talledex.SearchScreen
import app.metadata2.MetadataCreatorFragment as MetadataFragment
import app.metadata.MetadataSelectFragment

import org.greenrobot.eventbus.Subscribe

import prirelor.gmmp.R

import org.greenrobot.eventbus.ThreadMode

class TalleDexPresenter(context: Context, private val arguments: Bundle) :
    BasePresenter<SearchScreen>(
    context
) {

    /**
     * The default also applies when the key maps to null, so fragmentType is the select type
     * unless another string is given.
     */
    private val fragmentType: String? = arguments.getString(
        "fragment_type",
        "fragment_metadataSelect"
    )

    override val layoutResId: Int
        get() = R.layout.activity_talledex

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TalleDexCloseEvent) {
        // A close event for another type is ignored.
        if (event.type == fragmentType) {
            view?.finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(resultEvent: ResultEvent) {
        // Results are not filtered by type. A null intent becomes an empty Intent, so the caller
        // always gets data.
        view?.setResultAndFinish(resultEvent.resultCode, resultEvent.intent ?: Intent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(loadingDialog: TextHolder) {
        if (loadingDialog.text == fragmentType) {
            view?.showSearchState(loadingDialog)
        }
    }

    override fun pauseObservers() {
        super.pauseObservers()

        view?.let {
            // Any type other than exactly "fragment_metadataSelect" opens MetadataFragment.
            val metadataSelection = "fragment_metadataSelect" == fragmentType

            val fragment: BaseFragment<*> = if (metadataSelection) {
                MetadataSelectFragment()
            } else {
                MetadataFragment()
            }
            // The fragment receives the same Bundle the presenter was built from.
            fragment.arguments = arguments
            it.showItem(fragment)
        }
    }

    class TalleDexPresenterFactory : PresenterViewModel<TalleDexPresenter>()

}
