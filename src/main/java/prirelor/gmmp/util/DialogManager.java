/*
 * Collects dialogs registered through monitorDialog so that release can dismiss every one still
 * showing in a single pass, then forget them all.
 */
package prirelor.gmmp.util;

import android.app.Dialog;

import java.util.ArrayList;

public class DialogManager {

    // Constants
    private static final String TAG = "DialogManager";

    // Attributes
    private ArrayList<Dialog> m_Dialogs;

    public DialogManager()
    {
        m_Dialogs = new ArrayList<Dialog>();
    }

    public void monitorDialog(Dialog TheDialog)
    {
        m_Dialogs.add(TheDialog);
    }

    public void release()
    {
        for(Dialog dialog : m_Dialogs)
        {
            // A failure while dismissing one dialog is logged, and the loop goes on to the
            // remaining dialogs.
            try
            {
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
            catch(Exception ex)
            {
                GMLog.e(TAG, ex);
            }
        }

        m_Dialogs.clear();
    }
}
