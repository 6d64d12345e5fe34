package cd

/** A screen with a floating action button: bindActions sets what showing and hiding it does. */
interface FabController {
    fun bindActions(onShow: () -> Unit, onHide: (() -> Unit)?)
}
