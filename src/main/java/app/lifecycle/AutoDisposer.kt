package app.lifecycle

import autodispose2.ScopeProvider

/** The scope a subscription is disposed with (AutoDispose's scope provider), as a value. */
class AutoDisposer(@JvmField val scope: ScopeProvider) {
    companion object {
        @JvmStatic
        fun create(scope: ScopeProvider): AutoDisposer = AutoDisposer(scope)
    }
}
