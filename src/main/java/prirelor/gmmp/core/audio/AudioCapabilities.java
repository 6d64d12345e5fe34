package prirelor.gmmp.core.audio;

import prirelor.gmmp.audioengine.AudioEngine;
import prirelor.gmmp.core.dsp.DspController;

/**
 * What the device's audio supports: Android's equalizer, the player's own DSP, playback at all,
 * and gapless playback.
 */
public class AudioCapabilities {
    private AudioCapabilities() {
    }

    public static boolean isEqualizerSupported() {
        return DspController.isAndroidEQSupported();
    }

    public static boolean isDspSupported() {
        return DspController.isGMEQSupported();
    }

    public static boolean isPlaybackAvailable() {
        AudioEngine engine = AudioEngine.getInstance();
        return engine != null && engine.isAudioTrackFound();
    }

    public static boolean isGaplessAllowed() {
        return isPlaybackAvailable();
    }
}
