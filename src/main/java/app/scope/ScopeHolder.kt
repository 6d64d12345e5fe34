package app.scope

import autodispose2.ScopeProvider

/** Holds the scope subscriptions are tied to. */
class ScopeHolder(@JvmField val scope: ScopeProvider)
