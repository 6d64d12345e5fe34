/*
 * Once the presenter's view is set, registers a PlaybackHandler built on that view for
 * BaseAdViewModel; with no view, nothing is registered.
 */
package app.preferences2

import android.content.Context
import android.os.Bundle
import app.playback.PlaybackHandler
import app.screen.ToolbarFragmentPresenter
import app.viewmodel.BaseAdViewModel

class SettingsPreference(context: Context, bundle: Bundle) : ToolbarFragmentPresenter(context, bundle) {
  override fun onViewSet() {
    this.view?.let { view ->
      registerItem(BaseAdViewModel::class, PlaybackHandler(view))
    }
  }
}
