/*
 * Slider with progress 0..40 whose stored value is a float between -1 and 1, labelled as a signed
 * percentage.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

import java.util.Arrays;

public final class PercentSliderItem extends SliderItem {
    public final int maxValue;
    public final String title;

    public PercentSliderItem(float value, boolean enabled) {
        super(enabled, Float.valueOf(value));
        this.title = ResourceUtils.getString(R.string.effect_title_balance);
        this.maxValue = 40;
    }

    @Override
    public final int getMaxValue() {
        return this.maxValue;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    // Progress 0..40 maps to -1.0..1.0, centred on 20
    @Override
    public final Number fromProgress(int progress) {
        return (progress - 20) / 20.0f;
    }

    @Override
    public final int toProgress(Number number) {
        // The cast truncates the result: 0.5 gives 0.5 * 20 + 20 = 30, and -1.0 gives 0.
        return (int) ((number.floatValue() * 20.0f) + 20.0f);
    }

    @Override
    public final String formatValue(int progress) {
        String string = ResourceUtils.getString(R.string.metadata_progress);
        // Same mapping as fromProgress, scaled by 100 and truncated: progress 30 shows 50, and
        // progress 0 shows -100.
        return String.format(string, Arrays.copyOf(new Object[]{Integer.valueOf((int) (((progress - 20) / 20.0f) * 100.0f))}, 1));
    }
}
