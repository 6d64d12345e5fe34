package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Shows or hides views (the value is a View visibility).
 */
public class EffectsVisibilitySetter implements ButterKnife.Setter<View, Integer> {
    @Override
    public void set(View view, Integer visibility, int index) {
        view.setVisibility(visibility);
    }
}
