/*
 * Chooses a split now-playing layout depending on whether the state reports a tablet. Reloading is
 * done by posting a RefreshNowPlayingEvent on the default EventBus instead of reloading locally.
 */
package prirelor.gmmp.ui.nowplaying.split

import android.content.Context
import prirelor.gmmp.R
import prirelor.gmmp.ui.nowplaying.NowPlayingPresenter
import org.greenrobot.eventbus.EventBus
import x8.RefreshNowPlayingEvent

class NowPlayingSplitPresenter(context: Context) : NowPlayingPresenter(context) {

    override val layoutId: Int
        get() = if (state.isTablet) {
            R.layout.frag_now_playing_split
        } else {
            R.layout.frag_now_playing_split2
        }

    override fun reloadAll() {
        EventBus.getDefault().post(RefreshNowPlayingEvent())
    }
}
