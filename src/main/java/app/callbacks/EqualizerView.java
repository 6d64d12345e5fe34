/*
 * Callbacks an equalizer screen implements, so a presenter such as GainInputHandler's owner can
 * push enable state, gains, band presets and visualisation data to it.
 */
package app.callbacks;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.ScreenHost;

public interface EqualizerView extends ScreenHost {
    void handleIntent(Intent intent);

    void onReset();

    /**
     * GainInputHandler routes band -1 to setPreampGain instead of calling this.
     */
    void setBandGain(int i, double d);

    void setBandPresets(int i, List<String> list);

    void setEnabledState(boolean enabled);

    void setPreampGain(double gain);

    void setVisualization(ArrayList<Integer> fft, short[] waveform);
}
