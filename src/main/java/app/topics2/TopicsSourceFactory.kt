package app.topics2

import android.adservices.topics.TopicsManager
import android.content.Context

/** Creates a [ModernTopicsDataSource] from the captured context's [TopicsManager]. */
class TopicsSourceFactory(val appContext: Context) : (Context) -> Any? {
    /**
     * The passed context is ignored; the manager always comes from appContext.
     */
    override fun invoke(context: Context): Any? {
        return ModernTopicsDataSource(TopicsManager.get(appContext))
    }
}
