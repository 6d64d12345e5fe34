/*
 * Lets the effects screen read and change the playback service's equalizer switch, balance and
 * presets through its DspController. Each method except isDspAvailable looks the controller up
 * through dsp() at call time. When there is no controller, setters do nothing and getters fall
 * back to false, 0.0, the default preset name or null. After release() drops the service, every
 * such call takes that fallback path.
 */
package prirelor.gmmp.cast;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.dsp.DspController;
import prirelor.gmmp.core.dsp.DspEQPreset;

import java.io.File;

/**
 * The playback service's sound effects as the effects screen shows them: the equalizer (on or
 * off, its presets), the balance, on the service's DspController.
 */
public class CastManager {
    private MusicService service;

    public CastManager(MusicService service) {
        this.service = service;
    }

    /**
     * Not cached, so each call uses whatever controller the service returns now; null if built
     * with a null service or after release().
     */
    private DspController dsp() {
        return service != null ? service.getDSPController() : null;
    }

    public boolean isDspAvailable() {
        // A static check, so it answers even without a service.
        return DspController.isEQSupported();
    }

    public boolean isEqualizerEnabled() {
        DspController dsp = dsp();
        return dsp != null && dsp.getEnabled();
    }

    public void setEqualizerEnabled(boolean enabled) {
        DspController dsp = dsp();
        if (dsp != null) {
            dsp.setEnabled(enabled);
        }
    }

    public double getBalance() {
        DspController dsp = dsp();
        return dsp != null ? dsp.getBalance() : 0.0;
    }

    public void setBalance(double balance) {
        DspController dsp = dsp();
        if (dsp != null) {
            dsp.setBalance(balance);
        }
    }

    public String getActivePreset() {
        DspController dsp = dsp();
        return dsp != null ? dsp.getActivePreset() : DspController.DEFAULT_PRESET;
    }

    public void setActivePreset(String preset) {
        DspController dsp = dsp();
        if (dsp != null) {
            dsp.setActivePreset(preset);
        }
    }

    /**
     * The preset files for the equalizer's band count.
     */
    public File[] getPresetFiles() {
        DspController dsp = dsp();
        if (dsp == null) {
            return null;
        }
        // The folder depends on the band count, so only presets for the current band count are
        // listed, filtered to names ending in ".eq"; listFiles gives null if the folder is missing
        // or unreadable.
        return DspEQPreset.getPresetFolder(dsp.getBandCount()).listFiles((folder, name) -> name.endsWith(".eq"));
    }

    /**
     * Every band, the preamp and the balance back to 0.
     */
    public void loadFlatPreset() {
        DspController dsp = dsp();
        if (dsp != null) {
            dsp.reset();
        }
    }

    public boolean loadPreset(String preset) {
        DspController dsp = dsp();
        // The file name is built from the preset name and the current band count; the result is
        // what load reports.
        return dsp != null && new DspEQPreset(dsp).load(DspEQPreset.getPresetFilename(preset, dsp.getBandCount()));
    }

    public void release() {
        service = null;
    }
}
