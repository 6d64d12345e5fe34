package alternate

import android.content.Context
import app.nowplaying.NowPlayingPresenter

/**
 * The now playing presenter of the alternate (tablet) user interface: the same screen logic;
 * the layouts differ through their resources.
 */
class AlternateNowPlayingPresenter(context: Context) : NowPlayingPresenter(context)
