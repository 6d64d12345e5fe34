package prirelor.gmmp.fragments;

import android.view.View;

/**
 * A button of the effects page, bound by the view injector.
 */
public class EffectsEditTempoClickListener implements View.OnClickListener {
    private final EffectsFragment target;

    public EffectsEditTempoClickListener(EffectsFragment$$ViewInjector injector, EffectsFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onEditTempo();
    }
}
