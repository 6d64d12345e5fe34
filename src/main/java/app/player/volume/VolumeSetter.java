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
        // Stream 3 is AudioManager.STREAM_MUSIC.
        float streamMaxVolume = audioManager.getStreamMaxVolume(3);
        // Current level as a fraction, 0 to 1, comparable with the requested volume.
        float streamVolume = audioManager.getStreamVolume(3) / streamMaxVolume;
        float f = this.volume;
        if (f == streamVolume) {
            return;
        }
        // The index truncates: with max 15 and volume 0.5 it becomes 7.
        volumeController.getAudioManager().setStreamVolume(3, (int) (streamMaxVolume * f), 0);
    }
}
