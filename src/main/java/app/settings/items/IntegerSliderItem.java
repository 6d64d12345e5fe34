/*
 * Slider with progress 0..100 that stores ten times the progress and labels the unscaled progress.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

import java.util.Arrays;

public final class IntegerSliderItem extends SliderItem {
    public final int maxValue;
    public final String title;

    public IntegerSliderItem(boolean enabled, int value) {
        super(enabled, Integer.valueOf(value));
        this.title = ResourceUtils.getString(R.string.effect_title_virtualizer);
        this.maxValue = 100;
    }

    @Override
    public final String formatValue(int progress) {
        String string = ResourceUtils.getString(R.string.metadata_progress);
        // The label takes the raw progress, so progress 60 shows 60 while the stored value would
        // be 600.
        return String.format(string, Arrays.copyOf(new Object[]{Integer.valueOf(progress)}, 1));
    }

    @Override
    public final Number fromProgress(int progress) {
        return progress * 10;
    }

    @Override
    public final int toProgress(Number number) {
        // The remainder is dropped: 604 and 600 both return progress 60.
        return number.intValue() / 10;
    }

    @Override
    public final int getMaxValue() {
        return this.maxValue;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
