/*
 * Swaps the inherited grid size preference for one that RxPreferenceSource resolves from the
 * presenter under gridKey.
 */
package app.preferences

import app.ui.base.BasePresenter
import com.frybits.rx.preferences.rx3.Rx3Preference

class GridSizePreference(presenter: BasePresenter<*>, key: String, defaultSpan: Int, gridKey: String) :
    ViewModePreference(defaultSpan, 2, key, gridKey) {

    override val viewGridSize: Rx3Preference<Int> by RxPreferenceSource(presenter, gridKey)
}
