package config;

/**
 * Which ad placements a signal collection is for (the placement ids, and whether the request is
 * for a rewarded ad).
 */
public final class SignalConfig {
    public final String[] placementIds;
    public final boolean rewarded;

    public SignalConfig(String[] placementIds, boolean rewarded) {
        this.placementIds = placementIds;
        this.rewarded = rewarded;
    }
}
