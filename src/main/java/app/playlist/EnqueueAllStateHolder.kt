package app.playlist

import com.frybits.rx.preferences.rx3.Rx3Preference

/** A list state whose "save edits automatically" setting the playlist screens read. */
interface EnqueueAllStateHolder {
    fun getEnqueueAllState(): Rx3Preference<Boolean>
}
