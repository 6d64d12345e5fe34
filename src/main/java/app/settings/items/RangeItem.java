/*
 * Stepped integer range that turns slider progress into a milliseconds or seconds label. It keeps
 * four ints, and only formatValue reads them, using step and offset.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;


import java.util.Arrays;

public abstract class RangeItem {
    public final int minimum;
    public final int offset;
    public final int maximum;
    public final int step;

    public RangeItem(int minimum, int offset, int maximum, int step) {
        this.minimum = minimum;
        this.offset = offset;
        this.maximum = maximum;
        this.step = step;
    }

    // Values of 1000 ms or more are shown in whole seconds
    public final String formatValue(int progress) {
        // Progress is scaled by step and shifted by offset: with step 10 and offset 200, progress
        // 30 gives 500 ms, and progress 80 gives 1000.
        int value = (progress * this.step) + this.offset;
        if (value >= 1000) {
            String string = ResourceUtils.getString(R.string.pref_mirror_seconds);
            // Integer division drops the remainder, so 1990 shows as 1 second.
            return String.format(string, Arrays.copyOf(new Object[]{Integer.valueOf(value / 1000)}, 1));
        }
        String string2 = ResourceUtils.getString(R.string.pref_mirror_milliseconds);
        return String.format(string2, Arrays.copyOf(new Object[]{Integer.valueOf(value)}, 1));
    }
}
