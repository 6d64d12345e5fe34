/*
 * Slider with progress 0..150 whose stored value is a float factor, labelled as a whole
 * percentage.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.media.AppUtils;

import app.actions.ResourceUtils;

import java.util.Arrays;

public final class PercentOffsetSliderItem extends SliderItem {
    public final int maxValue;
    public final String title;

    public PercentOffsetSliderItem(float value, boolean enabled) {
        super(enabled, Float.valueOf(value));
        this.title = ResourceUtils.getString(R.string.effect_title_tempo);
        this.maxValue = 150;
    }

    @Override
    public final int getMaxValue() {
        return this.maxValue;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    // Progress 0..150 maps to 0.5..2.0
    @Override
    public final Number fromProgress(int progress) {
        return (progress / 100.0f) + 0.5f;
    }

    @Override
    public final int toProgress(Number number) {
        // Inverse of fromProgress, truncated by the int cast: 1.0 gives (1.0 - 0.5) * 100 = 50.
        return (int) ((number.floatValue() - ((double) 0.5f)) * 100.0d);
    }

    @Override
    public final String formatValue(int progress) {
        String string = ResourceUtils.getString(R.string.metadata_progress);
        // Recomputes the factor and rounds it to a percent: progress 50 gives 1.0, shown as 100,
        // and progress 0 shows 50.
        return String.format(string, Arrays.copyOf(new Object[]{Integer.valueOf(AppUtils.roundToInt((progress / 100.0f + 0.5f) * 100.0f))}, 1));
    }
}
