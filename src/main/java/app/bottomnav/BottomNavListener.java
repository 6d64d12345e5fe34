/*
 * A ScreenHost that can also be told to refresh.
 */
package app.bottomnav;

import app.ui.base.ScreenHost;

public interface BottomNavListener extends ScreenHost {

    void refresh();

}
