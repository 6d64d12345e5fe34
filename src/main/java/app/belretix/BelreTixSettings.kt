package app.belretix

import preferences.IntPreference

class BelreTixSettings {

  /**
   * Both counts are read from stored preferences and fall back to 5 when unset.
   */
  val initialSize: Int by IntPreference("belreTix_initialSize", 5)

  val upcomingAlbumCount: Int by IntPreference("belreTix_upcomingAlbums", 5)

  val upcomingAlbumCountDefault = 3
}
