package app.defaults

/** The defaults a fresh install starts from, for the settings that have no stored value yet. */
class AppDefaults private constructor() {

    /** Defaults of the screens' own display settings. */
    class UiDefaults(
        /** Detail screens show their artwork header. */
        val showArtwork: Boolean = true
    )

    private val uiDefaults = UiDefaults()

    fun getUiDefaults(): UiDefaults = uiDefaults

    companion object {
        @JvmStatic
        val instance: AppDefaults = AppDefaults()
    }
}
