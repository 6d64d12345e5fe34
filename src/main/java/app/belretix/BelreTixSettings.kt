package app.belretix

import kotlin.reflect.KProperty
import preferences.IntPreference

class BelreTixSettings {

  /**
   * Both counts are read from stored preferences and fall back to 5 when unset.
   */
  val initialSize: Int by IntPreference("belreTix_initialSize", 5)

  /** The stored setting behind upcomingAlbumCount (BelreTixTask reads it with propertyRefs[1]). */
  @JvmField val preferences = IntPreference("belreTix_upcomingAlbums", 5)

  val upcomingAlbumCount: Int by preferences

  /** Albums with fewer tracks than this do not enter the shuffle pool. */
  @JvmField val minTracksPerAlbum = 3

  companion object {
    /** The count properties in declaration order, for IntPreference.getValue from Java. */
    @JvmField
    val propertyRefs: Array<KProperty<Any?>> = arrayOf(BelreTixSettings::initialSize, BelreTixSettings::upcomingAlbumCount)
  }
}
