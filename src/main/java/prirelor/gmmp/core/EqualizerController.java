package prirelor.gmmp.core;

import android.content.Context;

/**
 * The equalizer screens' connection to the playback service (whose DSP they edit).
 */
public class EqualizerController extends ActivityLifecycleHelper {
    public EqualizerController(Context context) {
        super(context);
    }

    public void bind() {
        start();
    }

    public void unbind() {
        stop();
    }
}
