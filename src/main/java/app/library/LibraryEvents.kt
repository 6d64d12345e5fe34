package app.library

import org.greenrobot.eventbus.EventBus

/** Posts an event on the default bus on behalf of the library screen. */
fun LibraryFragment.postEvent(event: Any) = EventBus.getDefault().post(event)
