/*
 * Plain RangeItem with no added behaviour; DualRangeItem uses it for its low range.
 */
package app.settings.items;

public final class LinearRangeItem extends RangeItem {
    public LinearRangeItem(int minimum, int offset, int maximum, int step) {
        super(minimum, offset, maximum, step);
    }
}
