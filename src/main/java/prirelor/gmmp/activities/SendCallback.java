/*
 * Opens a chooser for sending the library database file as an attachment, with a fixed subject
 * line and a generic binary type.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import app.util5.AppUtilsKt;

import java.io.File;

/**
 * Offers the library database to a mail app, as an attachment.
 */
public class SendCallback implements Runnable {
    private final PrefsActivity activity;

    public SendCallback(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File database = activity.getDatabasePath("gmml.db");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, "GMMP database");
        // When the database file is missing, the chooser still opens but without an attachment.
        // When the file exists, it goes out as a content URI, with read permission granted to the
        // app that receives it.
        if (database.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, AppUtilsKt.getFileUri(activity, database));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
