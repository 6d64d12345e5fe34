package app.backstack2;

import androidx.fragment.app.FragmentManager;

import app.ui.base.ScreenHost;

/**
 * A {@link ScreenHost} that exposes an {@link FragmentManager}.
 */
public interface BackstackHost extends ScreenHost {

    /**
     * The only member this interface adds to ScreenHost.
     */
    FragmentManager getFragment();
}
