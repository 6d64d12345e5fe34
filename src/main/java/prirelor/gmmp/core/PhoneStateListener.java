package prirelor.gmmp.core;

/**
 * Pauses playback for phone calls (and resumes after, when set) while registered.
 */
public class PhoneStateListener {
    private final MusicService service;
    private PhoneCallListener listener;

    public PhoneStateListener(MusicService service) {
        this.service = service;
    }

    public void register() {
        if (listener == null) {
            listener = new PhoneCallListener();
            try {
                listener.start(service);
            } catch (RuntimeException e) {
                // no telephony (or no permission): calls are not watched
                listener = null;
            }
        }
    }

    public void unregister() {
        if (listener != null) {
            try {
                listener.stop();
            } catch (RuntimeException ignored) {
            }
            listener = null;
        }
    }
}
