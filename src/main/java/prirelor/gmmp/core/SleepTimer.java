package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Remembers where long tracks (audiobooks, podcasts) were left, so they resume there: a
 * position per track file, kept for tracks at least "audio_resume_min_length" minutes long while
 * "audio_resume_position" is on, or for any track marked by hand.
 */
public class SleepTimer {
    private static final String PREFS = "saved_positions";

    private SharedPreferences store;

    public void register(Context context) {
        store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void release() {
        store = null;
    }

    private static String key(MediaTrack track) {
        return track.toString();
    }

    public boolean hasSavedPosition(MediaTrack track) {
        return store != null && track != null && store.contains(key(track));
    }

    /**
     * The saved position in milliseconds, 0 when there is none.
     */
    public int getSavedPosition(Context context, MediaTrack track) {
        if (store == null || track == null) {
            return 0;
        }
        return store.getInt(key(track), 0);
    }

    public void savePosition(MediaTrack track, int position) {
        if (store != null && track != null) {
            store.edit().putInt(key(track), Math.max(0, position)).apply();
        }
    }

    public void clearSavedPosition(MediaTrack track) {
        if (store != null && track != null) {
            store.edit().remove(key(track)).apply();
        }
    }

    /**
     * Whether the track's position is kept: one already kept, or a long track while resuming is
     * on.
     */
    public boolean shouldSave(Context context, MediaTrack track) {
        if (track == null) {
            return false;
        }
        if (hasSavedPosition(track)) {
            return true;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("audio_resume_position", false)) {
            return false;
        }
        int minMinutes;
        try {
            minMinutes = Integer.parseInt(prefs.getString("audio_resume_min_length", "20"));
        } catch (NumberFormatException e) {
            minMinutes = 20;
        }
        return track.getDuration() >= minMinutes * 60;
    }

    /**
     * Keeps the position when the track's position is kept.
     */
    public void savePositionFor(Context context, MediaTrack track, int position) {
        if (shouldSave(context, track)) {
            savePosition(track, position);
        }
    }
}
