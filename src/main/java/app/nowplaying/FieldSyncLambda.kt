/*
 * Works as a bound function reference: the receiver given to the constructor must be a
 * NowPlayingMenuController. Style fields are paired with preferences by position, not by name. For
 * example, brightness goes to iconScale and gradientStyle to spacing.
 */
package app.nowplaying

import app.playinginfo.PlayingInfoArtStyle
import app.functions.Callback
import kotlin.jvm.internal.FunctionReferenceImpl
import optional.Preference2

// Copies the art style values into the presenter's lazily created preferences.
class FieldSyncLambda(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Callback {
    /**
     * Each line reads a lazy holder's value, so the first call may create the preference.
     */
    override fun invoke(argument: Any) {
        val style = argument as PlayingInfoArtStyle
        // Throws ClassCastException if the bound receiver is not a NowPlayingMenuController.
        val presenter = (receiver as NowPlayingMenuController).presenter
        (presenter.iconScale.value as Preference2<Float>).setValue(style.brightness)
        (presenter.iconSize.value as Preference2<Int>).setValue(style.blurRadius)
        (presenter.iconPadding.value as Preference2<Int>).setValue(style.blurDownsample)
        (presenter.spacing.value as Preference2<Int>).setValue(style.gradientStyle)
    }
}
