/*
 * Builds a plain-text report from the description field, an optional reply address and every
 * logged entry. It then hands the report to a share chooser with a fixed subject.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import prirelor.gmmp.util.Logger;

/**
 * Sends the error log with the user's description (and address to answer to) through a mail
 * app.
 */
public class ReportDialogListener implements DialogInterface.OnClickListener {
    private final ErrorLogActivity activity;
    private final EditText issueText;
    private final EditText emailText;

    public ReportDialogListener(ErrorLogActivity activity, EditText issueText, EditText emailText) {
        this.activity = activity;
        this.issueText = issueText;
        this.emailText = emailText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StringBuilder body = new StringBuilder();
        // The description comes first and is followed by a blank line before the rest.
        body.append(issueText.getText()).append("\n\n");
        String email = emailText.getText().toString().trim();
        // The reply line is added only when the trimmed address is not empty.
        if (email.length() > 0) {
            body.append("Reply to: ").append(email).append("\n\n");
        }
        // Each log entry is written with its toString, one per line, in the order getEntries
        // returns them.
        for (Object entry : Logger.getEntries()) {
            body.append(entry).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "GMMP error report");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // Wrapping the intent in a chooser shows the list of apps each time instead of using a
        // stored default.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
