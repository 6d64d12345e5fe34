package app.backstack2;

import androidx.fragment.app.A_2;

import app.ui.base.ScreenHost;

/**
 * A {@link ScreenHost} that exposes an {@link A_2}.
 */
public interface BackstackHost extends ScreenHost {

    /**
     * The only member this interface adds to ScreenHost.
     */
    A_2 getFragment();
}
