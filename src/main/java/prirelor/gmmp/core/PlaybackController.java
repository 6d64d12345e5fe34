package prirelor.gmmp.core;

import android.content.Context;
import android.media.AudioManager;

/**
 * Small playback actions of the older screens.
 */
public final class PlaybackController {
    private PlaybackController() {
    }

    /**
     * After a list was played with shuffle on: the queue is shuffled once, the playing track kept
     * first.
     */
    public static void applyShuffle(MusicService service) {
        if (service != null) {
            service.randomizePlaylist();
        }
    }

    /**
     * One step of the music volume up (direction > 0) or down, showing the volume panel (the
     * volume keys of the lock screen).
     */
    public static void adjustVolume(Context context, int direction) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    direction > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }
}
