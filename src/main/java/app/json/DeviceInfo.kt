package app.json

import app.device.OutputMode

/** What a television-mode device outputs to (read only when the UI mode is television). */
object DeviceInfo {
    @JvmField
    var outputMode: OutputMode = OutputMode.TELEVISION
}
