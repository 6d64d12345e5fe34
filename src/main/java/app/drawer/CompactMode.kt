package app.drawer

import app.device.DeviceInfo

/**
 * Whether the album details in the drawer use the compact header page (MetadataPage and its
 * compact layout): on phones, where the drawer is narrow; tablets get the full header.
 */
object CompactMode {
    @JvmStatic
    fun isEnabled(): Boolean = !DeviceInfo.isTablet()
}
