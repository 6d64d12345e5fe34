package adbridge;

import java.util.ArrayList;

import adsession.AdEvent;

/**
 * The ad sessions that are running. No ads are shown in this build, so it stays empty.
 */
public final class SessionRegistry {
    public static final SessionRegistry instance = new SessionRegistry();

    public final ArrayList<AdEvent> sessions = new ArrayList<>();
}
