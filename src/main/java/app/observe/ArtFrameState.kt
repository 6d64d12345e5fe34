package app.observe

import androidx.lifecycle.LifecycleOwner
import app.ui.preferences.lifecycleFlow
import autodispose2.ObservableSubscribeProxy
import com.frybits.rx.preferences.rx3.Rx3Preference

/** The values of a setting that the art frame shows (its metadata lines), while the owner lives. */
fun <T : Any> LifecycleOwner.bindToArtFrameState(pref: Rx3Preference<T>): ObservableSubscribeProxy<T> =
    lifecycleFlow(pref)
