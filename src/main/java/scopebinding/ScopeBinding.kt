package scopebinding

import autodispose2.ScopeProvider

/** A scope a stream is bound to (its subscription ends when the scope ends). */
object ScopeBinding {
    fun bind(scope: ScopeProvider): Binding = Binding(scope)

    class Binding(val scope: ScopeProvider)
}
