/*
 * Value object for one equalizer band and its gain, compared by both fields.
 */
package app.ui.updates;

public final class EqualizerBandChange {

    public final int bandNo;

    public final double gain;

    public EqualizerBandChange(int bandNo, double gain) {
        this.bandNo = bandNo;
        this.gain = gain;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof EqualizerBandChange) {
                EqualizerBandChange equalizerBandChange = (EqualizerBandChange) obj;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
                // ==.
                if (this.bandNo != equalizerBandChange.bandNo || Double.compare(this.gain, equalizerBandChange.gain) != 0) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Band 2 with gain 0.0 hashes to 0 + 62 = 62, because Double.hashCode(0.0) is 0.
        return Double.hashCode(this.gain) + (this.bandNo * 31);
    }

    @Override
    public final String toString() {
        return "EqualizerBandChange(bandNo=" + this.bandNo + ", gain=" + this.gain + ')';
    }
}
