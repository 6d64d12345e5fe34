/*
 * Chooses a Topics API implementation from the platform SDK level and the AdServices or SDK
 * extension version, and wraps it in a TopicsSession that callers use to request topics. create
 * returns null when no implementation fits or when the chosen class cannot be loaded, so callers
 * must handle a missing session.
 */
package app.topics

import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import app.adservices.AdServicesVersion
import app.adservices.SdkExtensionVersion
import app.topics2.LegacyTopicsSourceFactory
import app.topics2.TopicsApi
import app.topics2.TopicsApiExt11
import app.topics2.TopicsApiExt4
import app.topics2.TopicsApiExt5
import app.topics2.TopicsRequest
import app.topics2.TopicsResponse
import app.topics2.TopicsSourceFactory
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Picks the Topics API implementation that fits the device's SDK and extension levels.
 */
abstract class TopicsProvider {

  class TopicsSession(
    @JvmField val impl: TopicsApi
  ) : TopicsProvider() {

    /**
     * Runs getTopics in a coroutine on the main dispatcher and exposes the result as a
     * ListenableFuture for callers that do not use coroutines; each call builds a new scope.
     */
    fun observeTopics(topicsRequest: TopicsRequest): ListenableFuture<TopicsResponse> {
      return CoroutineScope(Dispatchers.Main).async {
        impl.getTopics(topicsRequest)
      }.asListenableFuture()
    }
  }

  companion object {

    @JvmStatic
    fun create(context: Context): TopicsSession? {
      // Branches are tested from the highest extension version down, so SDK 33 with AdServices
      // version 7 fails the first test and gets TopicsApiExt5. SDK 33 with version 3 falls through
      // to the Android 12 path, where extVersion is 0 and create returns null.
      val impl: TopicsApi? =
        // Android 13
        if (Build.VERSION.SDK_INT >= 33 && AdServicesVersion.version() >= 11) {
          TopicsApiExt11(context.getSystemService(TopicsManager::class.java))
        } else if (Build.VERSION.SDK_INT >= 33 && AdServicesVersion.version() >= 5) {
          TopicsApiExt5(context.getSystemService(TopicsManager::class.java))
        } else if (Build.VERSION.SDK_INT >= 33 && AdServicesVersion.version() == 4) {
          TopicsApiExt4(context.getSystemService(TopicsManager::class.java))
        } else {
          // Android 12 devices with at least sdk extensions level 11
          val sdkVersion = Build.VERSION.SDK_INT
          // Only SDK levels 31 and 32 read the extension version; every other level counts as 0.
          val extVersion =
            if (sdkVersion != 31 && sdkVersion != 32) 0
            else SdkExtensionVersion.version()
          if (extVersion >= 11) {
            // A NoClassDefFoundError while building the implementation gives a null result instead
            // of propagating.
            try {
              LegacyTopicsSourceFactory(context)(context) as TopicsApi?
            } catch (e: NoClassDefFoundError) {
              if (Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32) {
                SdkExtensionVersion.version()
              }
              null
            }
          } else {
            // Android 12 devices with at least sdk extensions level 9
            val sdkVersion = Build.VERSION.SDK_INT
            val extVersion =
              if (sdkVersion != 31 && sdkVersion != 32) 0
              else SdkExtensionVersion.version()
            // Example: SDK 32 with extension 10 skips the level-11 branch and passes this check,
            // while extension 8 creates no session.
            if (extVersion < 9) return null
            try {
              TopicsSourceFactory(context)(context) as TopicsApi?
            } catch (e: NoClassDefFoundError) {
              if (Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32) {
                SdkExtensionVersion.version()
              }
              null
            }
          }
        }

      return impl?.let { TopicsSession(it) }
    }
  }
}
