/*
 * Host contract combining screen, artwork and context roles, and adding a child fragment manager
 * getter and a position setter.
 */
package app.bottomnav2;

import androidx.fragment.app.FragmentManager;

import app.player3.ArtworkView;
import app.player3.ContextProvider;
import app.ui.base.ScreenHost;

public interface FragmentHost extends ScreenHost, ArtworkView, ContextProvider {
    FragmentManager getChildManager();

    void setPosition(int position);
}
