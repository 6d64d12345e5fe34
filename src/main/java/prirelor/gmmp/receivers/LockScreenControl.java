package prirelor.gmmp.receivers;

import android.app.PendingIntent;
import android.media.AudioManager;

import prirelor.gmmp.core.MusicService;

/**
 * The lock-screen remote control of the headset receiver: a RemoteControlClientWrapper for the
 * media button intent, registered with the service while headset control is on.
 */
final class LockScreenControl {
    private final RemoteControlClientWrapper client;
    private MusicService service;

    LockScreenControl(PendingIntent mediaButtonIntent) {
        this.client = new RemoteControlClientWrapper(mediaButtonIntent);
    }

    void register(AudioManager audioManager, MusicService musicService) {
        this.service = musicService;
        client.register(musicService, audioManager, musicService);
    }

    void unregister(AudioManager audioManager) {
        if (service != null) {
            client.unregister(service, audioManager);
            service = null;
        }
    }
}
