/*
 * Plain RangeItem with no added behaviour; DualRangeItem uses it for its high range.
 */
package app.settings.items;

public final class WideRangeItem extends RangeItem {
    public WideRangeItem(int minimum, int offset, int maximum, int step) {
        super(minimum, offset, maximum, step);
    }
}
