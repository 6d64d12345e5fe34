/*
 * Value object for one equalizer band and its gain, compared by both fields.
 */
package app.ui.updates;

public final class EqualizerGainClick {

    public final int bandNo;

    public final double gain;

    public EqualizerGainClick(int bandNo, double gain) {
        this.bandNo = bandNo;
        this.gain = gain;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof EqualizerGainClick) {
                EqualizerGainClick equalizerGainClick = (EqualizerGainClick) obj;
                // Double.compare makes NaN gains equal to each other and keeps 0.0 distinct from
                // -0.0.
                if (this.bandNo != equalizerGainClick.bandNo || Double.compare(this.gain, equalizerGainClick.gain) != 0) {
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
        // Band 1 with gain 0.0 hashes to 0 + 31 = 31, because Double.hashCode(0.0) is 0.
        return Double.hashCode(this.gain) + (this.bandNo * 31);
    }

    @Override
    public final String toString() {
        return "EqualizerGainClick(bandNo=" + this.bandNo + ", gain=" + this.gain + ')';
    }
}
