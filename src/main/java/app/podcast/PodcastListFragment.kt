/*
 * Wires the podcast list screen to a presenter kept in a ViewModel, so the same presenter and its
 * loaded podcasts survive the fragment being recreated.
 */
package app.podcast

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.audiobook.TitledListFragment

/** The podcasts: one row per podcast; a tap plays its episodes, newest first. */
class PodcastListFragment : TitledListFragment<PodcastListPresenter>() {

    override fun setupContent() {
        val holder = ViewModelProvider(this)[PodcastListPresenter.Factory::class.java]
        var podcastPresenter = holder.presenter
        // Built only when the holder has none; later setups reuse it.
        if (podcastPresenter == null) {
            podcastPresenter = PodcastListPresenter(requireActivity().applicationContext, arguments ?: Bundle())
            holder.presenter = podcastPresenter
        }
        podcastPresenter.setView(this)
        attachPresenter(podcastPresenter)
    }
}
