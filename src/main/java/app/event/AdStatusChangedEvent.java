/*
 * Immutable event that carries two flags, one for the enabled state and one for AdMob
 * initialization. Two events are equal whenever both flags match.
 */
package app.event;

import app.helpers.TaskHelpers;

public final class AdStatusChangedEvent {
    public final boolean enabled;
    public final boolean adMobInitialized;

    public AdStatusChangedEvent(boolean enabled, boolean adMobInitialized) {
        this.enabled = enabled; this.adMobInitialized = adMobInitialized;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdStatusChangedEvent)) return false;
        AdStatusChangedEvent other = (AdStatusChangedEvent) o;
        return enabled == other.enabled && adMobInitialized == other.adMobInitialized;
    }

    @Override
    public int hashCode() {
        // Each flag maps to 1231 or 1237, the values Boolean.hashCode uses. For example, enabled
        // true with initialized false gives 1231*31+1237 = 39398.
        return (enabled ? 1231 : 1237) * 31 + (adMobInitialized ? 1231 : 1237);
    }

    @Override
    public String toString(){
        return TaskHelpers.appendAndGet(new StringBuilder("AdStatusChangedEvent(enabled=").append(enabled).append(", adMobInitialized="), adMobInitialized, ")");
    }
}
