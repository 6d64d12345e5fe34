/*
 * Lists the Logger's stored entries and offers two actions. One is a dialog that collects an issue
 * description and an email address and passes both fields to ReportDialogListener when Submit is
 * pressed. The other clears the stored entries.
 */
package prirelor.gmmp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import prirelor.gmmp.R;
import prirelor.gmmp.theme.DialogBuilder;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.Logger;

public class ErrorLogActivity extends BaseActivity
{
    /**
     * Filled in by ButterKnife.inject in onCreate and cleared again by reset in onDestroy.
     */
    @InjectView(R.id.error_log_list)
    ListView m_ListView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_log);

        // Must follow setContentView, because injection looks the list and buttons up in the
        // inflated layout.
        ButterKnife.inject(this);

        setActionBarTitle(getString(R.string.error_log));
        setActionBarIcon((Drawable) null);

        m_ListView.setFastScrollEnabled(true);

        // Rows are inflated with the theme manager's context, so they follow the app theme instead
        // of this activity's.
        Context context = ThemeManager.getInstance().getContext();
        m_ListView.setAdapter(new ArrayAdapter(context, R.layout.listitem_small, Logger.getEntries()));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        ButterKnife.reset(this);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent)
    {
        finish();

        return false;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.error_log_submit_report_button)
    protected void submitReport()
    {
        //@formatter:off
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.submit_report));

        // The dialog's fields are found in the inflated sub-view, not the activity layout, and are
        // handed to the listener before the dialog is shown.
        View subView = ViewInflater.inflate(ErrorLogActivity.this, R.layout.dialog_error_submit, null, false);
        builder.setView(subView);

        EditText issueText = (EditText) ButterKnife.findById(subView, R.id.error_submit_issue_text);
        EditText emailText = (EditText) ButterKnife.findById(subView, R.id.error_submit_email_text);

        builder.setPositiveButton(R.string.submit, new ReportDialogListener(this, issueText, emailText));
        // A null listener lets Cancel just dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
        //@formatter:on
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.error_log_clear_button)
    protected void clearLogs()
    {
        Logger.clearEntries();
        // Removing the adapter empties the on-screen list after the stored entries are cleared.
        m_ListView.setAdapter(null);
    }
}
