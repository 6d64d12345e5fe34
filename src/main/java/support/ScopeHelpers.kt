package support

import autodispose2.ScopeProvider

object ScopeHelpers {
    /** Holds a scope for ScopedObservable. */
    class Scoped(@JvmField val scope: ScopeProvider)

    @JvmStatic
    fun autoDisposable(provider: ScopeProvider): Scoped = Scoped(provider)
}
