/*
 * Chooses which split now-playing layout the media button setup screen inflates, checking the
 * shared state each time layoutId is read.
 */
package prirelor.gmmp.ui.settings.mediabuttonsetup.split

import android.content.Context
import prirelor.gmmp.R
import prirelor.gmmp.ui.settings.mediabuttonsetup.MediaButtonSetupPresenter

class MediaButtonSetupSplitPresenter(context: Context) : MediaButtonSetupPresenter(context) {
    override val layoutId: Int get() {
        return if (state.usePrimarySplitLayout()) {
            R.layout.frag_now_playing_split
        } else {
            R.layout.frag_now_playing_split2
        }
    }
}
