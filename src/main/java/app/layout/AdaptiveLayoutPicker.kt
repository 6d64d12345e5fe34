package app.layout

import android.content.Context
import app.mediabutton.MediaButtonListFragment

/**
 * The media button setup presenter of adaptive (tablet) layouts: the same screen, picked by
 * PlayerFragment when DeviceInfo.useAdaptiveLayout() answers true.
 */
class AdaptiveLayoutPicker(context: Context) : MediaButtonListFragment(context)
