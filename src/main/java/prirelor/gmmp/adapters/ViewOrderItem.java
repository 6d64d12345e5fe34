package prirelor.gmmp.adapters;

/**
 * A view of the main screen as the view order screen lists it: its name and its value (the
 * adapter shows Entry and keeps Value, which the screen sets to the same).
 */
public class ViewOrderItem extends ViewOrderAdapter.ViewOrderAdapterItem {
    public String label;
    public String value;

    @Override
    public String toString() {
        return label;
    }
}
