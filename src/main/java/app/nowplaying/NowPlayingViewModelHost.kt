/*
 * Fetches the presenter holder from a ViewModel so the presenter outlives configuration changes,
 * creating a presenter on first use and then binding this fragment to it.
 */
package app.nowplaying

import androidx.lifecycle.ViewModelProvider

class NowPlayingViewModelHost : NowPlayingFragment() {

    override fun setupContent() {
        val viewModelProvider = ViewModelProvider(this)
        val viewModel = viewModelProvider.get(
            NowPlayingPresenter.Factory::class
        )
        var presenter = viewModel.presenter
        if (presenter == null) {
            // Uses the application context because the ViewModel outlives the activity.
            presenter = NowPlayingPresenterImpl(requireActivity().applicationContext)
            viewModel.presenter = presenter
        }
        presenter.setView(this)
        attachPresenter(viewModel.presenter)
    }
}
