package app.bottomnav2;

import androidx.fragment.app.A_2;

import app.player3.ArtworkView;
import app.player3.ContextProvider;
import app.ui.base.ScreenHost;

/**
 * Combines the screen, artwork and context roles with child-manager and position access.
 */
public interface FragmentHost extends ScreenHost, ArtworkView, ContextProvider {
    A_2 getChildManager();

    void setPosition(int position);
}
