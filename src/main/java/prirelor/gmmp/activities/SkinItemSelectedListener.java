/*
 * Updates two text views with the focused skin's place in the list and its name whenever the
 * selection moves, and clears both when nothing is selected.
 */
package prirelor.gmmp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import prirelor.gmmp.skin.SkinManager;

/**
 * Shows the position and name of the skin in front.
 */
public class SkinItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final SkinSelectorActivity activity;
    private final TextView numberText;
    private final TextView nameText;

    public SkinItemSelectedListener(SkinSelectorActivity activity, TextView numberText, TextView nameText) {
        this.activity = activity;
        this.numberText = numberText;
        this.nameText = nameText;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Bundle skin = (Bundle) parent.getItemAtPosition(position);
        // Positions count from 1 for display, so the third of five skins, at position 2, shows "3
        // / 5".
        numberText.setText(String.format("%d / %d", position + 1, parent.getCount()));
        // A skin whose Bundle has no name shows an empty name instead of null.
        nameText.setText(skin.getString(SkinManager.GMMP_SKIN_METADATA_NAME, ""));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        numberText.setText("");
        nameText.setText("");
    }
}
