package app.tracking

import android.os.Bundle

/** A named analytics event with its parameters (e.g. "screen_view" with the screen class). */
class AnalyticsEvent(@JvmField val name: String, @JvmField val params: Bundle)
