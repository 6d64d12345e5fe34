/*
 * Setting row with a slider that keeps its starting value as a Number; subclasses convert between
 * that value and integer progress, and getMaxValue returns 0 unless overridden.
 */
package app.settings.items;

public abstract class SliderItem extends SettingItem {
    public final Number baseValue;

    public SliderItem(boolean enabled, Number number) {
        super(enabled);
        this.baseValue = number;
    }

    public int getMaxValue() {
        return 0;
    }

    public abstract String formatValue(int progress);

    public abstract Number fromProgress(int progress);

    public abstract int toProgress(Number number);
}
