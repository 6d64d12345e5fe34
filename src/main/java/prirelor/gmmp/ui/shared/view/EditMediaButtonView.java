package prirelor.gmmp.ui.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.dispatch3.MediaHelpers;
import app.media.controls.MediaButtonPreference;

import prirelor.gmmp.R;

/**
 * The editor of one media button in the button setup dialogs: the button's size and the commands
 * run on a press and on a long press (the player commands of the keytags arrays, then the button
 * actions that run no player command).
 */
public class EditMediaButtonView extends LinearLayout {
    private final Spinner sizeSpinner;
    private final Spinner pressSpinner;
    private final Spinner longPressSpinner;
    /** The button actions of the commands, in the order of the command names shown. */
    private final int[] commandIds;

    public EditMediaButtonView(Context context) {
        this(context, null);
    }

    public EditMediaButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] ids = context.getResources().getStringArray(R.array.keytags_alt_keys);
        int[] extraIds = context.getResources().getIntArray(R.array.media_button_extra_action_ids);
        commandIds = java.util.Arrays.copyOf(extraIds, ids.length + extraIds.length);
        System.arraycopy(extraIds, 0, commandIds, ids.length, extraIds.length);
        for (int i = 0; i < ids.length; i++) {
            commandIds[i] = MediaHelpers.getKeyFromCommand(Integer.parseInt(ids[i].trim()));
        }
        String[] keytags = context.getResources().getStringArray(R.array.keytags);
        String[] extras = context.getResources().getStringArray(R.array.media_button_extra_actions);
        String[] commands = java.util.Arrays.copyOf(keytags, keytags.length + extras.length);
        System.arraycopy(extras, 0, commands, keytags.length, extras.length);
        sizeSpinner = addRow(R.string.media_button_size, context.getResources().getStringArray(R.array.media_button_sizes));
        pressSpinner = addRow(R.string.media_button_press, commands);
        longPressSpinner = addRow(R.string.media_button_long_press, commands);
    }

    private Spinner addRow(int labelRes, String[] entries) {
        TextView label = new TextView(getContext());
        label.setText(labelRes);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Spinner spinner = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return spinner;
    }

    private int positionOf(int commandId) {
        for (int i = 0; i < commandIds.length; i++) {
            if (commandIds[i] == commandId) {
                return i;
            }
        }
        return 0;
    }

    /** Shows the stored setup of a button. */
    public void applyConfig(MediaButtonPreference pref) {
        int size = pref.getSize();
        sizeSpinner.setSelection(size >= 0 && size < sizeSpinner.getCount() ? size : 1);
        pressSpinner.setSelection(positionOf(pref.getPressActionId()));
        longPressSpinner.setSelection(positionOf(pref.getLongPressActionId()));
    }

    /** The setup chosen in the editor; [hidden] keeps the button out of sight. */
    public MediaButtonPreference createConfig(boolean hidden) {
        return new MediaButtonPreference(sizeSpinner.getSelectedItemPosition(),
                commandIds[pressSpinner.getSelectedItemPosition()],
                commandIds[longPressSpinner.getSelectedItemPosition()],
                hidden ? View.INVISIBLE : View.VISIBLE);
    }
}
