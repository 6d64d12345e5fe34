package app.disposal

import autodispose2.ScopeProvider

/** Ties subscriptions to a scope: they are disposed when the scope ends. */
class AutoDisposal private constructor(val scope: ScopeProvider) {
    companion object {
        @JvmStatic
        fun bind(scopeProvider: ScopeProvider): AutoDisposal = AutoDisposal(scopeProvider)
    }
}
