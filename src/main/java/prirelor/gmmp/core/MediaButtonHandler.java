package prirelor.gmmp.core;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Lets the media buttons (headset, Bluetooth) reach the service: its media session takes them
 * while registered.
 */
public class MediaButtonHandler {
    private MediaSessionCompat session;

    public void register(MusicService service) {
        if (service.sessionCallbacks != null) {
            session = service.sessionCallbacks.getMediaSession();
            if (session != null) {
                session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            }
        }
    }

    public void release() {
        session = null;
    }
}
