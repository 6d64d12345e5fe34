package app.scope

import autodispose2.ScopeProvider

/** Holds the scope subscriptions are tied to. */
class ScopeHolder(@JvmField val scope: ScopeProvider) {
    /** The same scope, under the names other callers read it by. */
    @JvmField
    val dispatcher: ScopeProvider = scope

    @JvmField
    val provider: ScopeProvider = scope
}
