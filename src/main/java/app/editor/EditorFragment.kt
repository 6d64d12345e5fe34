package app.editor

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

/**
 * The smart playlist editor's screen for one group of rules (the host's grid mode): the same
 * screen as the playlist's own editor, driven by the group editor (app.editor.FennoNiaFragment),
 * which finds its group by the UUID in the arguments.
 */
class EditorFragment : app.fennonia.FennoNiaFragment() {

    override fun setupContent() {
        // Kept in a view model, so a recreated screen reuses the editor and its unsaved rules.
        val holder = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[FennoNiaFragment.Factory::class.java]
        val presenter = holder.presenter
            ?: FennoNiaFragment(requireActivity().applicationContext, arguments ?: Bundle()).also { holder.presenter = it }
        presenter.setView(this)
        attachPresenter(presenter)
    }
}
