/*
 * Stores the action picked in the dialog's list as slot index of the widget's button order, then
 * redraws the button icons and closes the dialog.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;

/**
 * The action chosen for one of the widget's control buttons.
 */
public class ControlButtonActionListener implements DialogInterface.OnClickListener {
    private final WidgetSetupActivity activity;
    private final int index;

    public ControlButtonActionListener(WidgetSetupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row tapped, used directly as the action code. For example, tapping the
        // third row for slot 1 sets buttonOrder[1] = 2.
        activity.buttonOrder[index] = which;
        activity.updateButtonIcons();
        dialog.dismiss();
    }
}
