/*
 * Exposes one Playable payload through a single getter.
 */
package provider;

import app.media.Playable;

public interface PayloadProvider {
    Playable getPayload();
}
