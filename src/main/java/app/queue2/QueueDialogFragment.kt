/*
 * Shows the queue through a presenter kept in a ViewModel, so the presenter outlives view
 * recreation; setupContent binds this view to the presenter before attaching it, and
 * setupMiniPlayerViews does nothing.
 */
package app.queue2

import androidx.lifecycle.ViewModelProvider
import app.player.ui.MiniPlayerFragment

class QueueDialogFragment : MiniPlayerFragment() {

    override fun setupContent() {
        val holder = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[QueueEditorFragment.ViewModelFactory::class.java]
        // Reaproveita o presenter guardado no ViewModel, se já houver.
        val presenter = holder.presenter
            ?: QueueEditorFragment(requireActivity().applicationContext).also { holder.presenter = it }
        presenter.bindView(this)
        attachPresenter(holder.presenter)
    }

    override fun setupMiniPlayerViews() {
    }
}
