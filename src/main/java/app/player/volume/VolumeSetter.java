/*
 * Sets the music stream volume to a fraction of its maximum, skipping the write when the current
 * level already equals that fraction exactly.
 */
package app.player.volume;

import android.media.AudioManager;

public final class VolumeSetter implements Runnable {
    public final VolumeController owner;
    public final float volume;

    public VolumeSetter(VolumeController volumeController, float f) {
        this.owner = volumeController;
        this.volume = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VolumeController volumeController = this.owner;
        AudioManager audioManager = volumeController.getAudioManager();
        float streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / streamMaxVolume;
        float f = this.volume;
        if (f == streamVolume) {
            return;
        }
        // The level is truncated to a whole step: with a maximum of 15 and a volume of 0.5, 7.5
        // becomes 7, and flags 0 ask for no volume UI.
        volumeController.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, (int) (streamMaxVolume * f), 0);
    }
}
