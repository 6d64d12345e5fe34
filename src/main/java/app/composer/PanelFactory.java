/*
 * Supplies a new MainFragment as the child fragment of this mini player fragment.
 */
package app.composer;

import app.contract.MiniPlayerFragment;

import app.ui.base.BaseFragment;

public final class PanelFactory extends MiniPlayerFragment {

    @Override
    public final BaseFragment<?> createChildFragment() {
        return new MainFragment();
    }

}
