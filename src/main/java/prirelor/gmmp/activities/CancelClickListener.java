package prirelor.gmmp.activities;

import android.view.View;

/**
 * Leaves the view order screen without keeping the new order.
 */
public class CancelClickListener implements View.OnClickListener {
    private final ViewOrderActivity activity;

    public CancelClickListener(ViewOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
