package prirelor.gmmp.audio;

import java.util.Arrays;

/**
 * A snapshot of the equalizer: band gains, preamp and balance (dB and -1..1), and the preset
 * name. Two snapshots are equal when their values are.
 */
public class EqualizerSettings {
    final double[] bandGains;
    final double preamp;
    final double balance;
    final String presetName;

    public EqualizerSettings(double[] bandGains, double preamp, double balance, String presetName) {
        this.bandGains = bandGains;
        this.preamp = preamp;
        this.balance = balance;
        this.presetName = presetName;
    }

    public String getPresetName() {
        return presetName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EqualizerSettings)) {
            return false;
        }
        EqualizerSettings other = (EqualizerSettings) o;
        return Arrays.equals(bandGains, other.bandGains) && preamp == other.preamp && balance == other.balance;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bandGains) * 31 + Double.valueOf(preamp).hashCode() * 7 + Double.valueOf(balance).hashCode();
    }
}
