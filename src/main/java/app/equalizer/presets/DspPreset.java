/*
 * Immutable value holding a preset name and two resource ids; equality, hashing and the text form
 * all use these three fields.
 */
package app.equalizer.presets;

public final class DspPreset {
    public final String name;
    public final int preampRes;
    public final int bandsRes;

    public DspPreset(String name, int preampRes, int bandsRes) {
        this.name = name;
        this.preampRes = preampRes;
        this.bandsRes = bandsRes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof DspPreset)) {
            return false;
        }

        DspPreset that = (DspPreset) other;
        return name.equals(that.name) && preampRes == that.preampRes && bandsRes == that.bandsRes;
    }

    @Override
    public final int hashCode() {
        // Mixes the same three fields that equals compares with the usual multiplier of 31, so
        // equal presets always hash alike.
        int result = name.hashCode();
        result = 31 * result + preampRes;
        result = 31 * result + bandsRes;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The printed label is DspPrebuiltPreset, not the class name, so searching logs by class
        // name will miss it.
        sb.append("DspPrebuiltPreset(");
        sb.append("name=").append(name);
        sb.append(", preampRes=").append(preampRes);
        sb.append(", bandsRes=").append(bandsRes);
        sb.append(')');
        return sb.toString();
    }
}
