/*
 * Builds the changelog dialog from a ChangelogBuilder in the arguments, or from a default one when
 * none is there. The builder wires the RecyclerView to its adapter and supplies the rows. Its
 * title and button texts, when set, replace the app's defaults.
 */
package app.changelog.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.changelog.ChangelogBuilder;

import prirelor.gmmp.R;

import java.util.ArrayList;

/**
 * The "what's new" dialog: the changelog the builder (in the arguments under "builder") selects,
 * as a list with a close button.
 */
public final class ChangelogDialogFragment extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        ChangelogBuilder builder = requireArguments().getParcelable("builder");
        // Only a missing key gives null here; requireArguments still throws when the fragment has
        // no arguments at all.
        if (builder == null) {
            builder = new ChangelogBuilder();
        }
        RecyclerView list = new RecyclerView(context);
        ChangelogAdapter adapter = builder.setupRecyclerView(list);
        ArrayList items = builder.getChangelogItems(context);
        adapter.setItems(items);

        String title = builder.title != null ? builder.title : getString(R.string.changelog_title);
        String positive = builder.positiveText != null ? builder.positiveText : getString(android.R.string.ok);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, getTheme())
                .setTitle(title)
                .setView(list)
                .setPositiveButton(positive, null);
        // The negative button is added only when its text is set; both buttons have no listener,
        // so they just close the dialog.
        if (builder.negativeText != null) {
            dialog.setNegativeButton(builder.negativeText, null);
        }
        return dialog.create();
    }
}
