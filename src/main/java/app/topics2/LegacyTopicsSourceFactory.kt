/*
 * Creates a LegacyTopicsDataSource from the captured context's TopicsManager; the invoke argument
 * goes unused.
 */
package app.topics2

import android.adservices.topics.TopicsManager
import android.content.Context

class LegacyTopicsSourceFactory(val appContext: Context) : (Context) -> Any? {
    override fun invoke(context: Context): Any? {
        return LegacyTopicsDataSource(TopicsManager.get(appContext))
    }
}
