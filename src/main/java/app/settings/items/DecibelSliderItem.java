/*
 * Slider whose progress runs 0..160 around a midpoint of 80, with stored values equal to ten times
 * the offset from that midpoint.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

import java.util.Arrays;

public final class DecibelSliderItem extends SliderItem {
    public final String title;
    public final int maxValue;

    public DecibelSliderItem(boolean enabled, int value) {
        super(enabled, Integer.valueOf(value));
        this.title = ResourceUtils.getString(R.string.effect_title_loudness);
        this.maxValue = 160;
    }

    @Override
    public final String formatValue(int progress) {
        String string = ResourceUtils.getString(R.string.metadata_db_progress);
        // The label shows the offset in tenths: progress 100 formats as (100 - 80) / 10.0 = 2.0.
        return String.format(string, Arrays.copyOf(new Object[]{Double.valueOf(((double) (progress - (this.maxValue / 2))) / 10.0d)}, 1));
    }

    @Override
    public final int getMaxValue() {
        return this.maxValue;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    // Progress is centred on half of the maximum
    @Override
    public final Number fromProgress(int progress) {
        // Progress 100 gives (100 - 80) * 10 = 200, and progress 0 gives -800.
        return (progress - (this.maxValue / 2)) * 10;
    }

    @Override
    public final int toProgress(Number number) {
        // Inverse of fromProgress: 200 / 10 + 80 = 100, and integer division drops remainders, so
        // 205 also maps to 100.
        return (number.intValue() / 10) + (this.maxValue / 2);
    }
}
