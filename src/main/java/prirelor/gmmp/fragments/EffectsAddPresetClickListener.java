package prirelor.gmmp.fragments;

import android.view.View;

/**
 * A button of the effects page, bound by the view injector.
 */
public class EffectsAddPresetClickListener implements View.OnClickListener {
    private final EffectsFragment target;

    public EffectsAddPresetClickListener(EffectsFragment$$ViewInjector injector, EffectsFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onClickAddPreset();
    }
}
