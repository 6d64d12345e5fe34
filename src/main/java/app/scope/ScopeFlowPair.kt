package app.scope

import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.Observable

/** A stream and the scope its subscription ends with. */
class ScopeFlowPair(@JvmField val source: Observable<Any>, @JvmField val scope: ScopeProvider)
