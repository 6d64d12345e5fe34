/*
 * `newInstance` puts the line index and the current template into the fragment arguments, and
 * `onCreateDialog` reads them back from there, so a recreated dialog starts from the same line and
 * template. The dialog holds a text field and a spinner whose first entry "+" is a placeholder;
 * picking any other entry inserts that field's code at the cursor and resets the spinner. OK posts
 * the line index with the text as it stands; Cancel posts nothing.
 */
package prirelor.gmmp.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ArrayAdapter;
import android.widget.AdapterView;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import prirelor.gmmp.R;
import prirelor.gmmp.events.WidgetLineEvent;
import prirelor.gmmp.util.TemplateFormatter;

/**
 * Edits the template of one text line of a widget ("%ar% - %al%"): the fields can be typed or
 * inserted from a list; OK posts the line's new template (WidgetLineEvent).
 */
public class WidgetMetadataFragment extends DialogFragment {
    private static final String ARG_LINE = "line_index";
    private static final String ARG_TEMPLATE = "template";

    /**
     * `onCreateDialog` reads the arguments set here, so the dialog must be created through this
     * method.
     */
    public static WidgetMetadataFragment newInstance(int lineIndex, String template) {
        WidgetMetadataFragment fragment = new WidgetMetadataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LINE, lineIndex);
        args.putString(ARG_TEMPLATE, template);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int lineIndex = getArguments().getInt(ARG_LINE);
        final EditText text = new EditText(getActivity());
        // `Bundle.getString` with a default returns "" when the template is missing or null.
        text.setText(getArguments().getString(ARG_TEMPLATE, ""));

        final String[] codes = TemplateFormatter.getCodes();
        String[] names = TemplateFormatter.getNames(getActivity());
        // The list is shifted by one for the "+" entry, so spinner position p maps to `codes[p -
        // 1]`; `names` and `codes` are read as parallel arrays.
        String[] entries = new String[names.length + 1];
        entries[0] = "+";
        System.arraycopy(names, 0, entries, 1, names.length);
        Spinner fields = new Spinner(getActivity());
        fields.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, entries));
        fields.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped, so the selection a spinner reports when first shown, and
                // the reset below, insert nothing.
                if (position > 0) {
                    // `getSelectionStart` is -1 when the field has no cursor; that case inserts at
                    // the start. The code is inserted before any selected text rather than
                    // replacing it.
                    text.getText().insert(Math.max(text.getSelectionStart(), 0), codes[position - 1]);
                    // Going back to "+" lets the same field be picked again, since reselecting the
                    // current item fires no event.
                    parent.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(fields);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> WidgetLineEvent.post(lineIndex, text.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
