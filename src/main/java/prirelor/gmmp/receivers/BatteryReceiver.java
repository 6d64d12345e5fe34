/*
 * Registers itself on a MusicService for the low-battery broadcast and, on each one, posts
 * playback command 2 (pause) when the preference allows it; release undoes the registration and
 * drops the service.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.PlaybackCommand;
import prirelor.gmmp.util.PrefUtil;

/**
 * Pauses playback when the battery runs low, if "gen_pause_on_low_battery" is set.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private MusicService service;

    public void register(MusicService service) {
        this.service = service;
        service.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_LOW));
    }

    public void release() {
        if (service != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; swallowing it keeps release harmless.
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
            service = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference is read on each broadcast, so turning it off takes effect without
        // registering again.
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())
                && PrefUtil.getBoolean(context, "gen_pause_on_low_battery", false)) {
            PlaybackCommand.post(2);
        }
    }
}
