/*
 * Keeps one presenter in a ViewModel holder across fragment recreation and binds it to each new
 * fragment instance.
 */
package app.audiobook

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

/** The audiobooks: one row per book folder; a tap resumes the book. */
class AudiobookListFragment : TitledListFragment<AudiobookListPresenter>() {

    override fun setupContent() {
        val holder = ViewModelProvider(this)[AudiobookListPresenter.Factory::class.java]
        var bookPresenter = holder.presenter
        if (bookPresenter == null) {
            // Missing arguments become an empty Bundle, since the presenter takes a non-null one.
            bookPresenter = AudiobookListPresenter(requireActivity().applicationContext, arguments ?: Bundle())
            holder.presenter = bookPresenter
        }
        bookPresenter.setView(this)
        attachPresenter(bookPresenter)
    }
}
