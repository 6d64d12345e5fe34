/*
 * Licence callback that logs each result and posts LicenseInvalidEvent when the check fails.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.LicenseInvalidEvent;
import prirelor.gmmp.license.LicenseCallback;
import prirelor.gmmp.util.Logger;

/**
 * A failed licence check locks playback (through LicenseInvalidEvent).
 */
public class ServiceLicenseCallback implements LicenseCallback {
    private final MusicService service;

    public ServiceLicenseCallback(MusicService service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean licensed, int flags, int responseCode) {
        // Every result is logged, with its response code, whether or not it passed.
        Logger.info("MusicService", "License check: " + (licensed ? "licensed" : "not licensed") + " (" + responseCode + ")");
        // Only a failed check posts the event; a passed check changes nothing.
        if (!licensed) {
            LicenseInvalidEvent.post();
        }
    }
}
