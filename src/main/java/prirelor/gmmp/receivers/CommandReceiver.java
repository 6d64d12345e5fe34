/*
 * Relays the playback service's command broadcasts. Register builds one filter from PREFIX plus
 * each name in COMMANDS. onReceive(Context) forwards to the service overload only while a service
 * is held. That overload strips the prefix and maps each name to a PlaybackCommand code. The two
 * toggles instead change the service's shuffle or repeat mode directly. Unregister clears the
 * service.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.PlaybackCommand;
import prirelor.gmmp.util.PrefUtil;

/**
 * The playback service's "prirelor.gmmp.command.*" broadcasts (its notification buttons, widgets
 * and other apps), turned into playback commands.
 */
public class CommandReceiver extends BroadcastReceiver {
    private static final String PREFIX = "prirelor.gmmp.command.";
    /**
     * Each name here becomes a filtered action; a name left out of this list never reaches the
     * switch, even though it has a case there.
     */
    private static final String[] COMMANDS = {"PLAY", "PAUSE", "PLAYPAUSE", "NEXT", "PREV", "STOP", "EXIT",
            "FASTFORWARD", "REWIND", "SLEEP_TIMER", "TOGGLE_SHUFFLE", "TOGGLE_REPEAT", "RANDOM_TRACK",
            "RANDOM_ALBUM", "NEXT_ALBUM", "PREV_ALBUM", "NEXT_FOLDER", "PREV_FOLDER"};

    private MusicService service;

    public void register(MusicService service) {
        this.service = service;
        IntentFilter filter = new IntentFilter();
        for (String command : COMMANDS) {
            filter.addAction(PREFIX + command);
        }
        // From API 33, registerReceiver takes an export flag; RECEIVER_EXPORTED lets broadcasts
        // sent by other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            service.registerReceiver(this, filter);
        }
    }

    public void unregister(MusicService service) {
        try {
            // Swallowing the exception from an unregistered receiver lets unregister run twice or
            // before register.
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
        this.service = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after unregister, when service is null, are dropped.
        if (service != null) {
            onReceive(service, intent);
        }
    }

    public void onReceive(MusicService service, Intent intent) {
        String action = intent.getAction();
        // This public overload can be called directly, so null or foreign actions are filtered
        // again here.
        if (action == null || !action.startsWith(PREFIX)) {
            return;
        }
        // For example, "prirelor.gmmp.command.NEXT" leaves "NEXT" and posts 4; any unlisted name
        // falls to default and does nothing.
        switch (action.substring(PREFIX.length())) {
            case "PLAY":
                PlaybackCommand.post(1);
                break;
            case "PAUSE":
                PlaybackCommand.post(2);
                break;
            case "PLAYPAUSE":
                PlaybackCommand.post(3);
                break;
            case "NEXT":
                PlaybackCommand.post(4);
                break;
            case "PREV":
                PlaybackCommand.post(5);
                break;
            case "FASTFORWARD":
                PlaybackCommand.post(6);
                break;
            case "REWIND":
                PlaybackCommand.post(7);
                break;
            case "STOP":
                PlaybackCommand.post(0);
                break;
            case "EXIT":
                // EXIT is the only command posted with an argument.
                PlaybackCommand.post(1000, Boolean.TRUE);
                break;
            case "SLEEP_TIMER":
                PlaybackCommand.post(300);
                break;
            case "RANDOM_TRACK":
                PlaybackCommand.post(51);
                break;
            case "RANDOM_ALBUM":
                PlaybackCommand.post(50);
                break;
            case "NEXT_ALBUM":
                PlaybackCommand.post(14);
                break;
            case "PREV_ALBUM":
                PlaybackCommand.post(15);
                break;
            case "NEXT_FOLDER":
                PlaybackCommand.post(11);
                break;
            case "PREV_FOLDER":
                PlaybackCommand.post(12);
                break;
            case "TOGGLE_SHUFFLE": {
                // The shuffle mode is stored as a string. 0 becomes 1 and any other value becomes
                // 0: a stored "2" turns to 0. The service is set first, then the new value is
                // written back.
                int mode = PrefUtil.getIntFromString(service, "gen_shuffle_mode", "0");
                service.setShuffleMode(mode == 0 ? 1 : 0);
                PrefUtil.putString(service, "gen_shuffle_mode", String.valueOf(mode == 0 ? 1 : 0));
                break;
            }
            case "TOGGLE_REPEAT": {
                // The repeat mode cycles through three values by adding one modulo 3: 0 to 1, 1 to
                // 2, 2 back to 0.
                int mode = (PrefUtil.getIntFromString(service, "gen_repeat_mode", "0") + 1) % 3;
                service.setRepeatMode(mode);
                break;
            }
            default:
                break;
        }
    }
}
