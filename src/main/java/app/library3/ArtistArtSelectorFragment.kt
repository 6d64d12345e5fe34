/*
 * Shows the artwork grid and connects it to a controller kept in a view model, so the controller
 * and its state persist when the fragment is re-created. setupContent reuses that controller or
 * builds one, then binds this fragment as its view before attaching it. The adapter is created
 * with the state's artist, passed on to each row.
 */
package app.library3

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.list.BaseGridFragment
import app.list.SelectableSectionAdapter
import app.media.ArtistArt
import app.viewbinding.ViewBindings
import app.widgets.ListItem
import prirelor.gmmp.R

class ArtistArtSelectorFragment: BaseGridFragment<ArtistArt, ArtistArtSelectorState, ArtistArtViewHolder, ArtistArtSelectorController>() {
	override val recyclerView: RecyclerView by ViewBindings.bindFragmentView(this, R.id.recycler_view)
	private var adapter: SelectableSectionAdapter<ArtistArt, ArtistArtViewHolder>? = null

	override fun getSectionAdapter(): SelectableSectionAdapter<ArtistArt, ArtistArtViewHolder>? = adapter

	override fun setSectionAdapter(adapter: SelectableSectionAdapter<ArtistArt, ArtistArtViewHolder>?) {
		this.adapter = adapter
	}

	override fun createAdapter(orientation: Int, listItems: MutableList<ListItem>): SelectableSectionAdapter<ArtistArt, ArtistArtViewHolder> {
		return TrackListAdapter(requireContext(), orientation, listItems, presenter?.state?.artist)
	}

	override fun setupContent() {
		val factory = ViewModelProvider(this).get(ArtistArtSelectorController.Factory::class.java)
		if (factory.presenter == null) {
			// The application context is used so the long-lived controller keeps no activity;
			// missing arguments become an empty Bundle.
			factory.presenter = ArtistArtSelectorController(requireActivity().applicationContext, arguments ?: Bundle())
		}
		(factory.presenter as ArtistArtSelectorController).setView(this)
		attachPresenter(factory.presenter)
	}
}
