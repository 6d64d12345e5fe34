package devices

/** Refreshes its view of the connected devices. */
interface DeviceMonitor {
    fun update()
}
