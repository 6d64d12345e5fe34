/*
 * MiniPlayerFragment variant whose child fragment is always a new MainFragment instance.
 */
package app.genredetails;

import app.contract.MiniPlayerFragment;

import app.ui.base.BaseFragment;

public final class FragmentFactory extends MiniPlayerFragment {
    @Override
    public final BaseFragment<?> createChildFragment() {
        return new MainFragment();
    }
}
