/*
 * Drives the smart playlist editor screen: a form of name, limit, order, direction, match and
 * grouping fields above a recycler list, with a floating action button. setupContent gets or
 * creates the SmartPlaylistEditor presenter held in a ViewModel and sets this fragment as its
 * view. The presenter then calls back through the FennoNiaView methods to fill the form, install
 * adapters and configure the grid and button. Every form edit, whether a spinner pick or a
 * debounced text change, rebuilds a FennoNiaHeaderInfo in saveHeaderInfo and hands it to the
 * presenter. Grid and button work goes to GridScreenHelper and FabHostUtil, which read back the
 * state held here.
 */
package app.fennonia

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.FabHost.FabHostUtil
import app.event.MessageEvent.MessageHelper
import app.functions.ActionCallback
import app.grid.GridScreen.GridScreenHelper
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.nowplaying.FabLongPressedCallback
import app.player3.PlaylistController
import app.rx.Consumers
import app.rx.Subscriptions
import app.lifecycle.scope.LifecycleScopes
import scope.ScopedObservable
import app.rx.subjects.MulticastSubject
import com.jakewharton.rxbinding4.widget.textChanges
import app.smartplaylist.ConfigElement
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.ListSelectableAdapter
import app.ui.base.RecyclerSelectableAdapter
import app.viewbinding.bindView
import app.widgets.ListItem
import com.google.android.material.floatingactionbutton.FloatingActionButton
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager
import java.util.concurrent.TimeUnit

open class FennoNiaFragment : BaseFragment<SmartPlaylistEditor>(), FennoNiaView, AdapterView.OnItemSelectedListener {
	override val recyclerView: RecyclerView by bindView(androidx.media.R.id.parent)
	override val floatingActionButton: FloatingActionButton? by bindView(R.id.save_smartplaylist_fab)
	private val orderBySpinner by bindView<Spinner>(R.id.smartplaylist_order_spinner)
	private val ascSpinner by bindView<Spinner>(R.id.config_dialog_playlist_asc_spinner)
	private val matchSpinner by bindView<Spinner>(R.id.smartplaylist_match_spinner)
	private val limitText by bindView<EditText>(R.id.smartplaylist_limit)
	private val nameText by bindView<EditText>(R.id.smartplaylist_name)
	private val groupBySpinner by bindView<Spinner>(R.id.smartplaylist_group_by_spinner)

	/**
	 * Null until the first insertItems call creates it; while it is null, replaceItems and
	 * submitItems do nothing and getAdapter returns null.
	 */
	private var metadataAdapter: MetadataListAdapter? = null

	/**
	 * Set by setSafeLayoutManager and returned by getLayoutManager; null before that.
	 */
	private var safeLayoutManager: SafeGridLayoutManager? = null
	/**
	 * Grid layout settings stored by setSelectionState and read back by getSpanState; starts at
	 * GridConstants.defaultLayout.
	 */
	private var filter: AdRecyclerInfo = GridConstants.defaultLayout

	override fun getAdapter(): RecyclerView.Adapter<*>? =
		metadataAdapter

	override fun setSelectionState(settings: AdRecyclerInfo) {
		filter = settings
	}

	override fun applySpanCount(span: Int, context: Context) {
		GridScreenHelper.setupRecyclerView(this, context, span)
	}

	/**
	 * Fills the form from a saved header. Each spinner's adapter must be set before its
	 * setSelection call, because the position indexes into that adapter's string array.
	 */
	override fun applyConfig(config: FennoNiaHeaderInfo) {
		orderBySpinner.adapter =
				ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.smartplaylist_order_types))
		matchSpinner.adapter =
				ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.smartplaylist_match_types))
		ascSpinner.adapter =
				ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.config_dialog_playlist_asc_types))
		groupBySpinner.adapter =
				ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.smartplaylist_group_types))
		
		nameText.setText(config.name)
		limitText.setText(config.limit.toString())
		orderBySpinner.setSelection(config.order)
		// The match and direction spinners map position 0 to match all or ascending and any other
		// position to the opposite, which is the same mapping saveHeaderInfo reads back.
		matchSpinner.setSelection(if (config.isMatchAll) 0 else 1)
		ascSpinner.setSelection(if (config.isAscending) 0 else 1)
		groupBySpinner.setSelection(config.groupByField)

		// Listeners are attached only after the initial values are set; any later pick on any of
		// the four spinners saves the whole header.
		orderBySpinner.onItemSelectedListener = this
		matchSpinner.onItemSelectedListener = this
		ascSpinner.onItemSelectedListener = this
		groupBySpinner.onItemSelectedListener = this

		// Save the header whenever the name or limit text changes, debounced and bound to the lifecycle
		val nameChanges = nameText.textChanges().debounce(250L, TimeUnit.MILLISECONDS)
		// Each text box gets its own lifecycle scope, and its changes are debounced by 250 ms, so
		// typing "Rock" quickly gives one save after the last key rather than four.
		val nameScope = LifecycleScopes.from(this)
		Subscriptions.subscribe(Consumers.onNext { saveHeaderInfo() }, Consumers.onError(), ScopedObservable(nameChanges, nameScope))
		val limitChanges = limitText.textChanges().debounce(250L, TimeUnit.MILLISECONDS)
		val limitScope = LifecycleScopes.from(this)
		Subscriptions.subscribe(Consumers.onNext { saveHeaderInfo() }, Consumers.onError(), ScopedObservable(limitChanges, limitScope))
	}

	override fun storeSpanCount(span: Int) {
		GridScreenHelper.changeSpanCount(this, span)
	}

	override fun setFastScrollEnabled(enabled: Boolean) {
		GridScreenHelper.applyThumbEnabled(this, enabled)
	}

	override fun getLayoutManager(): GridLayoutManager? =
		safeLayoutManager

	override fun setupContent() {
		// The presenter lives in a ViewModel from this fragment's store, so a view recreated while
		// that store lives reuses the same SmartPlaylistEditor instead of building a new one from
		// the arguments.
		val presenterProvider = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
		val presenterViewModel = presenterProvider[SmartPlaylistEditor.Factory::class.java]

		val presenter: BasePresenter<*> = presenterViewModel.presenter ?: SmartPlaylistEditor(requireActivity().applicationContext, arguments).also {
			presenterViewModel.presenter = it
		}

		(presenter as SmartPlaylistEditor).setView(this)
		attachPresenter(presenterViewModel.presenter)
	}

	override fun setSpanCount(spanCount: Int) {
		GridScreenHelper.updateSpanState(this, spanCount)
	}

	override fun setFabVisible(visible: Boolean) {
		FabHostUtil.setVisible(this, visible)
	}

	override fun getSpanState(): AdRecyclerInfo =
		filter

	override fun clearLayoutState() {
		GridScreenHelper.completeStreams(this)
	}

	override fun setSafeLayoutManager(safeLayoutManager: SafeGridLayoutManager) {
		this.safeLayoutManager = safeLayoutManager
	}

	override fun bindPagedAdapter(presenter: BasePresenter<*>, adapter: RecyclerSelectableAdapter<*>, refreshTrigger: MulticastSubject?) {
		GridScreenHelper.subscribePagedStreams(this, presenter, adapter, refreshTrigger)
	}

	override fun setListAdapter(presenter: BasePresenter<*>, adapter: ListSelectableAdapter<*, *>) {
		GridScreenHelper.subscribeStreams(this, presenter, adapter, null)
	}

	override fun getFab(): FloatingActionButton? {
		return floatingActionButton
	}

	override fun setFabIconRes(resId: Int) {
		FabHostUtil.setFabIcon(this, resId)
	}

	override fun animateFabWith(faceAction: ActionCallback<*>, actionImage: FabLongPressedCallback?) {
		FabHostUtil.transitionFab(this, faceAction as ActionCallback<Unit>, actionImage)
	}

	override fun insertItems(index: Int, items: MutableList<ListItem>) {
		// The adapter is built once, from the first call's items and index, with stable ids, and
		// then swapped into the grid; later calls rebind the existing adapter through
		// bindPagedAdapter.
		if (metadataAdapter == null) {
			metadataAdapter = MetadataListAdapter(requireContext(), items, index)
			metadataAdapter?.setHasStableIds(true)
			GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, metadataAdapter!!, false, null)
		} else {
			bindPagedAdapter(presenter!!, metadataAdapter!!, null)
		}
	}

	override fun replaceItems(index: Int, items: MutableList<ListItem>) {
		metadataAdapter?.let { PlaylistController.PlaylistHelper.updateList(it, index, items) }
	}

	override fun submitItems(items: MutableList<out ConfigElement>) {
		metadataAdapter?.differ?.submitList(items as MutableList<ConfigElement>)
	}

	override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		saveHeaderInfo()
	}

	override fun onNothingSelected(parent: AdapterView<*>?) {}

	override fun handleBackPressed(): Boolean {
		// With a null presenter the comparison is false, so back is not intercepted; only an
		// explicit false from validateRules shows the message and returns true.
		if (presenter?.validateRules() == false) {
			MessageHelper.showFormattedMessage(R.string.smartplaylist_failed_rule)
			return true
		}
		return false
	}

	/**
	 * Reads the whole form into one FennoNiaHeaderInfo. A limit that does not parse as an Int,
	 * such as an empty box or "12a", is sent as 0, and position 0 of the ascending and match
	 * spinners becomes true.
	 */
	fun saveHeaderInfo() {
		presenter?.applyPlaylistOptions(
				FennoNiaHeaderInfo(
						nameText.text.toString(),
						orderBySpinner.selectedItemPosition,
						ascSpinner.selectedItemPosition == 0,
						limitText.text.toString().toIntOrNull() ?: 0,
						matchSpinner.selectedItemPosition == 0,
						groupBySpinner.selectedItemPosition))
	}

	companion object {
		/** The editor's delegated view properties, in declaration order. */
		@JvmField
		val delegatedProperties: Array<kotlin.reflect.KProperty<Any?>> = arrayOf(FennoNiaFragment::recyclerView, FennoNiaFragment::floatingActionButton,
				FennoNiaFragment::orderBySpinner, FennoNiaFragment::ascSpinner, FennoNiaFragment::matchSpinner, FennoNiaFragment::limitText,
				FennoNiaFragment::nameText, FennoNiaFragment::groupBySpinner)
	}
}
