/*
 * Declares what callers such as Bookmarker need from a track: comparison, URI, names, a settable
 * id and duration.
 */
package prirelor.gmmp.core;

import android.net.Uri;

/**
 * Track interface
 */
public interface ITrack {
    boolean isSameTrack(ITrack theTrack);

    boolean isPopulated();

    Uri getUri();

    String getTrackname();

    String getArtist();

    long getId();

    int getDuration();

    void setId(long trackid);
}
