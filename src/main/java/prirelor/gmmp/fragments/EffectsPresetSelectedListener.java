package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * The equalizer preset spinner of the effects page, bound by the view injector.
 */
public class EffectsPresetSelectedListener implements AdapterView.OnItemSelectedListener {
    private final EffectsFragment target;

    public EffectsPresetSelectedListener(EffectsFragment$$ViewInjector injector, EffectsFragment target) {
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        target.onEQPresetSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
