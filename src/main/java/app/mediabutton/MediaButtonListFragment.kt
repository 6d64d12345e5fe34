/*
 * Presents the media-button controls screen. onCreate subscribes to every stored button preference
 * and to the FAB button preference. onViewSet builds the button definitions and registers the
 * menu, selection, FAB and back stack handlers. Editing works as a loop: a selected slot or the
 * FAB posts an EditButtonDefinitionDialogEvent carrying onDefinitionChanged, which writes the
 * serialized result back into the matching preference. The definition map, mediaButtonsSource and
 * emptyStateModel.items live on presenter and are shared by these methods.
 */
package app.mediabutton

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.R
import app.action.ThemeAction as MediaButtonAction
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel as EventSubscriber
import org.greenrobot.eventbus.EventBus
import app.dispatch3.MediaHelpers
import core.AppContext
import app.dispatch2.ActionDispatcher as FabPreferenceObserver
import app.dispatch2.FabShowAction
import app.playinginfo.PlayingInfoPresenter as OptionsMenuHandler
import app.mediabutton.OptionsMenuHandler as MenuActionState
import app.event.EditButtonDefinitionDialogEvent
import app.helpers.ObservableUtils
import app.media.AppUtils
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonPreference
import app.menu.MenuUpdater
import app.menu2.MenuHost
import app.nowplaying.NowPlayingLayout
import app.observers.PreferenceObserver
import app.prefs.serialize
import app.rx.RxUtils
import app.widgets.ListItem as Holder
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel

open class MediaButtonListFragment(context: Context) : BasePresenter<ControlCallbacks>(context)
{
  val presenter = AppearanceSettings(this)

  class Factory: PresenterViewModel<MediaButtonListFragment>()

  /**
   * Any layout mode other than the LAYOUT_1 and LAYOUT_2 ids, including an unknown one, falls back
   * to fragment_controls3.
   */
  override val layoutResId: Int get()
  {
    val mode = presenter.layoutMode
    return when
    {
      mode == NowPlayingLayout.LAYOUT_1.id -> R.layout.fragment_controls
      mode == NowPlayingLayout.LAYOUT_2.id -> R.layout.fragment_controls2
      else -> R.layout.fragment_controls3
    }
  }

  final override fun onCreate(lifecycleOwner: LifecycleOwner)
  {
    super.onCreate(lifecycleOwner)
    for (button in presenter.getButtonPrefs())
    {
      // Each stored button preference gets its own subscription, bound to lifecycleOwner.
      RxUtils.subscribeSafely(ObservableUtils.observe(lifecycleOwner, button), PreferenceObserver(this, 11))
    }

    RxUtils.subscribeSafely(ObservableUtils.observe(lifecycleOwner, presenter.getFabButtonPref()), FabPreferenceObserver(this, 8))
  }

  final override fun onDestroy(lifecycleOwner: LifecycleOwner) = presenter.run {
    super.onDestroy(lifecycleOwner)
    // Runs after super.onDestroy and empties the shared button map and item list, so no
    // definitions from this view remain.
    config.definitions = emptyMap()
    emptyStateModel.items = emptyList()
  }

  final override fun onViewSet() {
    presenter.run {
      layoutConfig.playingInfoMetadataLines = Holder(0).apply { setTitle(currentMetadataModel.value, false) }

      // Fills config.definitions and mediaButtonsSource before any handler below is registered.
      rebuildItems(true)

      // Handlers are registered only while a view is set. The method references let the selection,
      // FAB and menu handlers call back into this presenter.
      view?.let {
        registerItem(EventSubscriber::class, MenuUpdater(this@MediaButtonListFragment, it, active))
        registerItem(EventSubscriber::class, OptionsMenuHandler(context, this@MediaButtonListFragment, it, this))
        registerItem(EventSubscriber::class, SelectionPresenter(it, this, this@MediaButtonListFragment::onEditDefinition))
        registerItem(EventSubscriber::class, FabShowAction(it, this@MediaButtonListFragment::onFabClicked, null))
        registerItem(MenuHost::class, MenuActionState(this, this@MediaButtonListFragment::onEditMode))
        registerItem(EventSubscriber::class, BackstackStore(this))
      }
    }
  }

  /*
   * Rebuilds the button definitions shown in the list, adds the entry for adding a button
   * and refreshes the definition of the extra button.
   */
  fun rebuildItems(forDefinition: Boolean)
  {
    view?.let { view ->
      presenter.run {
        // With forDefinition, each preference at index i becomes a definition keyed by getItemId
        // of its slot, and a later duplicate key replaces an earlier one; otherwise buildButtonMap
        // supplies the map. The play/pause toolbar entry (slot -1) is added with +, so it replaces
        // anything already under R.id.media_button_toolbar.
        config.definitions = (if (forDefinition) {
          getButtonPrefs().mapIndexed { i, it -> createButton(context, it, i, view) }.associateBy { getItemId(it.slot) }
        } else {
          buildButtonMap(context, view)
        }) + (R.id.media_button_toolbar to MediaButtonDefinition(slot = -1, drawableResId = R.drawable.ic_play_pause, MediaHelpers.getCommandLabel(9), MediaButtonAction(3), 2))

        val extraButton = getFabButtonPref()
        // The extra button always uses slot 99. Only the source differs: the preference itself, or
        // its deserialized value.
        mediaButtonsSource = if (forDefinition) {
          createButton(context, extraButton, 99, view)
        } else {
          extraButton.value.toMediaButtonPreference().createButton(context, 99, view)
        }
      }
    }
  }

  fun onEditMode(forDefinition: Boolean)
  {
    rebuildItems(forDefinition)
    // Order matters here. Definitions are rebuilt before the selection handler syncs, and
    // refreshState then reads the new mediaButtonsSource. A missing handler is skipped.
    findHandler(EventSubscriber::class, SelectionPresenter::class)?.syncItems()
    refreshState(forDefinition)
  }

  final override fun pauseObservers()
  {
    super.pauseObservers()

    // active is negated three times, so this means !active. For example, aspectRatio 2.0 in
    // portrait with active false resizes both views, and missing resources give a height of 0.
    if (aspectRatio >= 1.8f
        && !AppUtils.isLandscape()
        && !!!active)
    {
      view?.setMetadataMinimumHeight((AppContext.resources?.getDimension(R.dimen.media_buttons_min) ?: 0f).toInt())
      view?.setPlayPauseButtonHeight((AppContext.resources?.getDimension(R.dimen.media_buttons_max) ?: 0f).toInt())
    }

    refreshState(forDefinition = true)
  }

  fun refreshState(forDefinition: Boolean) = presenter.run {
    // Only LAYOUT_1 updates the FAB and shuffle state; in other modes nothing changes.
    if (layoutMode == NowPlayingLayout.LAYOUT_1.id)
    {
      // The FAB shows when the extra buttons are hidden or the extra definition is GONE. A null
      // definition counts as not GONE, and the icon is updated only when a definition exists.
      val fabVisible = areExtraButtonsHidden()
          || (mediaButtonsSource?.visibility == View.GONE)
      findHandler(EventSubscriber::class, FabShowAction::class)?.apply {
        mediaButtonsSource?.let { definition ->
          fabHost.setFabIconRes(definition.drawableResId)
        }
        fabHost.setFabVisible(fabVisible)
      }

      view?.setShuffleEnabled(!forDefinition)
    }
  }

  private fun onEditDefinition(intValue: Int)
  {
    presenter.run {
      val id = getButtonId(intValue)
      // An id outside the stored list posts nothing. The third argument is true for ids at or past
      // getMaxButtons.
      getButtonPrefs().getOrNull(id)?.let {
        val preference = it.value.toMediaButtonPreference()
        EventBus.getDefault().post(EditButtonDefinitionDialogEvent(intValue, preference, id >= getMaxButtons(), this@MediaButtonListFragment::onDefinitionChanged))
      }
    }
  }

  fun onFabClicked()
  {
    presenter.run {
      val preference = getFabButtonPref().value.toMediaButtonPreference()
      // This fixed id is what onDefinitionChanged routes to getFabButtonPref.
      EventBus.getDefault().post(EditButtonDefinitionDialogEvent(R.id.media_button_edit, preference, true, this@MediaButtonListFragment::onDefinitionChanged))
    }
  }

  fun onDefinitionChanged(intValue: Int, d: MediaButtonPreference)
  {
    presenter.run {
      val liveData = if (intValue == R.id.media_button_edit)
      {
        getFabButtonPref()
      }
      else
      {
        val id = getButtonId(intValue)
        // Editing an extra button resets the stored extra buttons first
        if (id >= getMaxButtons() && !areExtraButtonsHidden())
        {
          // For example, with getMaxButtons 4, six stored prefs and id 5, prefs 4 and 5 are hidden
          // and rewritten, and then pref 5 receives d below.
          for (pref in getButtonPrefs().subList(getMaxButtons(), getButtonPrefs().size))
          {
            val definition = pref.value.toMediaButtonPreference()
            definition.hide()
            pref.value = definition.serialize()
          }
        }
        // run is inline, so this return leaves onDefinitionChanged, and an unknown id writes
        // nothing.
        getButtonPrefs().getOrNull(id) ?: return
      }
      liveData.value = d.serialize()
    }
  }
}
