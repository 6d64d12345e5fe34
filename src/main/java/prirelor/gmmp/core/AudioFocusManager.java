package prirelor.gmmp.core;

import android.content.Context;
import android.media.AudioManager;

import prirelor.gmmp.events.AudioFocusEvent;
import prirelor.gmmp.events.PlaybackCommand;

/**
 * Holds the audio focus for playback: pauses when another app takes it, lowers the volume while
 * another app only needs it briefly, and restores the volume when it comes back. Every change is
 * posted as an AudioFocusEvent.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioFocusEvent.post(focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                PlaybackCommand.post(2);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                PlaybackCommand.post(8, 0.2f);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                PlaybackCommand.post(8, 1.0f);
                break;
            default:
                break;
        }
    }
}
