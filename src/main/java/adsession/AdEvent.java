package adsession;

import app.web.WebSessionBase;

/**
 * One ad session as the registry lists it: its id and the web session that shows it.
 */
public final class AdEvent {
    public final String id;
    public final WebSessionBase session;

    public AdEvent(String id, WebSessionBase session) {
        this.id = id;
        this.session = session;
    }
}
