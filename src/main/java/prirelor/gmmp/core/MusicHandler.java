package prirelor.gmmp.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import prirelor.gmmp.events.PlaybackCommand;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of the playback service: a message is a playback command (what) with its
 * payload (obj), run through the service's command handling.
 */
public class MusicHandler extends Handler {
    private final WeakReference<MusicService> service;

    public MusicHandler(MusicService service) {
        super(Looper.getMainLooper());
        this.service = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        MusicService s = service.get();
        if (s != null) {
            s.onEvent(new PlaybackCommand(msg.what, msg.obj));
        }
    }
}
