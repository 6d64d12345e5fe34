/*
 * Mini-player fragment whose child content is always a new SearchResultsFragment.
 */
package app.selection.adapter;

import app.contract.MiniPlayerFragment;
import app.ui.base.BaseFragment;

public final class SelectableFragment extends MiniPlayerFragment {

    @Override
    public final BaseFragment<?> createChildFragment() {
        return new SearchResultsFragment();
    }
}
