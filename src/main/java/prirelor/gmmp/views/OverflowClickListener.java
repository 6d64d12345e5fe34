package prirelor.gmmp.views;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The overflow button of a split page: opens the host screen's options menu.
 */
public class OverflowClickListener implements View.OnClickListener {
    private final Fragment page;

    public OverflowClickListener(Fragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        Activity activity = page.getActivity();
        if (activity != null) {
            activity.openOptionsMenu();
        }
    }
}
