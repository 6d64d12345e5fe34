package app.event

import app.callbacks2.BatteryOptimizationAction

/**
 * The primary constructor is private, so every instance is built through the three-argument
 * constructor below.
 */
data class ShowOneTimeDialogEvent private constructor(
        val title: String, val message: String,
        val optionalShowPref: String,
        val positiveCallback: BatteryOptimizationAction?) : TextHolder() {

    // The preference key is fixed; it still takes part in equals, hashCode and toString.
    constructor(title: String, message: String, positiveCallback: BatteryOptimizationAction?) :
            this(title, message, "dialog_batteryOptimizationsWarning", positiveCallback)
}
