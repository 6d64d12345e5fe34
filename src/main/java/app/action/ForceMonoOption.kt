/*
 * Flips a stored force-mono flag each time it runs; the flag is kept under the preference key
 * player_forceMono and starts out false.
 */
package app.action

import app.helpers.LogTagged
import app.menu2.SelectionSource
import app.events.EventSubscriber
import prirelor.gmmp.R
import preferences.BooleanPreference

class ForceMonoOption :
    MediaAction,
    SelectionSource,
    LogTagged,
    EventSubscriber {
  private var forceMono by BooleanPreference("player_forceMono", false)

  override fun execute() {
    // Toggle the force mono option
    forceMono = !forceMono
  }

  override fun getSelectedIndex(): Int = R.string.pref_search_category_player_force_mono
}
