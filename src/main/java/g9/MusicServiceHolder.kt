package g9

import ea.ServiceHelper

/** The process's shared binding to the music service, once something has made one. */
object MusicServiceHolder {
    @JvmStatic
    var serviceHelper: ServiceHelper? = null
}
