package app.work

import android.net.Uri
import android.os.Build
import app.workutils.NetworkRequestHolder

class Constraints(
    val networkRequestHolder: NetworkRequestHolder,
    /**
     * The type of network required for this work to execute.
     */
    val networkType: NetworkType,
    /**
     * Specifies that device should be charging for this work to execute.
     */
    val requiresCharging: Boolean,
    /**
     * Specifies that device should be idle for this work to execute.
     */
    val requiresDeviceIdle: Boolean,
    /**
     * Specifies that battery level should be not low for this work to execute.
     */
    val requiresBatteryNotLow: Boolean,
    /**
     * Specifies that storage level should be not low for this work to execute.
     */
    val requiresStorageNotLow: Boolean,
    val contentTriggerUpdateDelayMillis: Long,
    val contentTriggerMaxDelayMillis: Long,
    /**
     * The list of URIs that this work wants to listen to.
     */
    val contentUriTriggers: Set<ContentUriTrigger>)
{
  /**
   * No network, no device requirements, trigger delays of -1 and no URI triggers.
   */
  constructor() : this(NetworkRequestHolder(null),
                       NetworkType.NOT_REQUIRED,
                       false,
                       false,
                       false,
                       false,
                       -1,
                       -1,
                       emptySet())

  /**
   * Shallow copy: the holder and the trigger set are shared with other.
   */
  constructor(other: Constraints) : this(other.networkRequestHolder,
                                         other.networkType,
                                         other.requiresCharging,
                                         other.requiresDeviceIdle,
                                         other.requiresBatteryNotLow,
                                         other.requiresStorageNotLow,
                                         other.contentTriggerUpdateDelayMillis,
                                         other.contentTriggerMaxDelayMillis,
                                         other.contentUriTriggers)

  /**
   * @return `true` below API 24 or if this constraints object has any [ContentUriTrigger]s.
   */
  fun hasContentUriTriggers(): Boolean
  {
    // Below API 24 this is always true, even with an empty trigger set.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !contentUriTriggers.isEmpty()
  }

  override fun equals(other: Any?): Boolean
  {
    if (this === other)
    {
      return true
    }
    // Only the exact class matches; a subclass instance is never equal.
    if (other != null && Constraints::class.java == other.javaClass)
    {
      val constraints = other as Constraints
      if (requiresCharging == constraints.requiresCharging
          && requiresDeviceIdle == constraints.requiresDeviceIdle
          && requiresBatteryNotLow == constraints.requiresBatteryNotLow
          && requiresStorageNotLow == constraints.requiresStorageNotLow
          && contentTriggerUpdateDelayMillis == constraints.contentTriggerUpdateDelayMillis
          && contentTriggerMaxDelayMillis == constraints.contentTriggerMaxDelayMillis
          && networkRequestHolder.networkRequest == constraints.networkRequestHolder.networkRequest
          && networkType == constraints.networkType)
      {
        return contentUriTriggers == constraints.contentUriTriggers
      }
    }
    return false
  }

  override fun hashCode(): Int
  {
    var result = networkType.hashCode()
    result = 31 * result + (if (requiresCharging) 1 else 0)
    result = 31 * result + (if (requiresDeviceIdle) 1 else 0)
    result = 31 * result + (if (requiresBatteryNotLow) 1 else 0)
    result = 31 * result + (if (requiresStorageNotLow) 1 else 0)
    // Folds the Long into an Int; for -1 the high and low halves cancel, giving 0.
    result = 31 * result + (contentTriggerUpdateDelayMillis xor (contentTriggerUpdateDelayMillis ushr 32)).toInt()
    result = 31 * result + (contentTriggerMaxDelayMillis xor (contentTriggerMaxDelayMillis ushr 32)).toInt()
    result = 31 * result + contentUriTriggers.hashCode()
    result = 31 * result + (networkRequestHolder.networkRequest?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String
  {
    return "Constraints{requiredNetworkType=" + networkType + ", requiresCharging=" + requiresCharging +
        ", requiresDeviceIdle=" + requiresDeviceIdle + ", requiresBatteryNotLow=" + requiresBatteryNotLow +
        ", requiresStorageNotLow=" + requiresStorageNotLow + ", contentTriggerUpdateDelayMillis=" +
        contentTriggerUpdateDelayMillis + ", contentTriggerMaxDelayMillis=" + contentTriggerMaxDelayMillis +
        ", contentUriTriggers=" + contentUriTriggers + ", }"
  }

  /**
   * A content URI that should be observed as a constraint, optionally together with its descendants.
   */
  class ContentUriTrigger(val forDescendants: Boolean, val uri: Uri)
  {

    override fun equals(other: Any?): Boolean
    {
      if (this === other)
      {
        return true
      }
      // Covers null and subclasses alike, both unequal.
      if (other?.javaClass != ContentUriTrigger::class.java)
      {
        return false
      }
      val trigger = other as ContentUriTrigger
      return uri == trigger.uri && forDescendants == trigger.forDescendants
    }

    override fun hashCode(): Int
    {
      var result = uri.hashCode()
      // 1231 and 1237 are the values Java's Boolean.hashCode uses.
      result = 31 * result + if (forDescendants) 1231 else 1237
      return result
    }
  }

  companion object
  {
    // Shared instance; every field is a val.
    val DEFAULT = Constraints()
  }
}
