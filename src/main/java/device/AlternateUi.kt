package device

import app.device.DeviceInfo

/** Whether the alternate (tablet) user interface is in use. */
fun isAlternateUi(): Boolean = DeviceInfo.isAlternateMode()
