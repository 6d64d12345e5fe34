/*
 * Pauses playback when audio output is about to become noisy and resumes it when a wired headset
 * is plugged back in. Each step is gated by a comma-separated option list that is read from
 * preferences at every broadcast. pausedByUnplug ties the two steps together: a plug event resumes
 * only after this receiver itself paused, and reset or release clears that link.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.PlaybackCommand;
import prirelor.gmmp.events.PlayerState;
import prirelor.gmmp.util.PrefUtil;

/**
 * Headset plugs for the playback service ("gen_headset_plug_pauseplay3": 0 pause when unplugged,
 * 1 resume when plugged back in, 2 also for Bluetooth audio going away).
 */
public class HeadsetReceiver extends BroadcastReceiver {
    private final Context context;
    private boolean pausedByUnplug;
    private boolean registered;

    public HeadsetReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(MusicService service) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        service.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister(MusicService service) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag and the catch make a second call harmless.
        if (registered) {
            try {
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
            registered = false;
        }
    }

    /**
     * Forgets that playback was paused by an unplug (playback was stopped on purpose).
     */
    public void reset() {
        pausedByUnplug = false;
    }

    public void release() {
        pausedByUnplug = false;
    }

    private boolean option(String option) {
        // A missing setting enables all three options. Each trimmed item must match exactly, so
        // "0, 2" enables 0 and 2 but not 1.
        String options = PrefUtil.getString(context, "gen_headset_plug_pauseplay3", "0,1,2");
        for (String o : options.split(",")) {
            if (o.trim().equals(option)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            if ((option("0") || option("2")) && PlayerState.getState() == 2) {
                PlaybackCommand.post(2);
                pausedByUnplug = true;
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action) && !isInitialStickyBroadcast()) {
            // The headset plug broadcast is sticky, so registering replays the last one at once;
            // that replay is skipped. A state extra of 1 means plugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            if (plugged && pausedByUnplug && option("1")) {
                PlaybackCommand.post(1);
                pausedByUnplug = false;
            }
        }
    }
}
