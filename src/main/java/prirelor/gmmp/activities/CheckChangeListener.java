/*
 * Ties each checkbox to one text field, so toggling the box enables or disables that field. One
 * listener instance serves all pairs through a map keyed by the checkbox.
 */
package prirelor.gmmp.activities;

import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.HashMap;

/**
 * Each field of the tag editor is edited only while its checkbox is checked.
 */
public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final HashMap<CompoundButton, EditText> fields = new HashMap<>();

    public void bind(CompoundButton checkBox, EditText editText) {
        fields.put(checkBox, editText);
        // bind also sets the field's state now, so it matches the box before any toggle. The
        // caller still has to register this listener on the box.
        editText.setEnabled(checkBox.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        EditText editText = fields.get(button);
        // A button that was never bound is ignored.
        if (editText != null) {
            editText.setEnabled(isChecked);
        }
    }
}
