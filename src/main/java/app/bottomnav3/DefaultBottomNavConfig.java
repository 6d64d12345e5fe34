/*
 * Builds the starting bottom-navigation entry from the stored uiBottomSettings_startingView
 * preference and reports the phone_card layout; SplitBottomNavConfig repeats the same preference
 * logic with a split screen and layout.
 */
package app.bottomnav3;

import app.nav.screens.BottomNavScreen;
import app.nav.screens.NavigationEntry;
import app.ui.base.PresenterModel;
import prirelor.gmmp.R;
import settings.AppPreferences;

/**
 * Default bottom navigation configuration.
 *
 * @see SplitBottomNavConfig
 */
public class DefaultBottomNavConfig implements PresenterModel {

   public DefaultBottomNavConfig() {

   }

   @Override
   public NavigationEntry getStartingItem() {
      String string = AppPreferences.getPrefs()
         .getString("uiBottomSettings_startingView", "0");

      // Integer.parseInt throws NumberFormatException for a non-numeric value; a stored "3"
      // becomes bottomNavStart=3 on the entry, while 0 adds no argument at all.
      int pos = string != null ? Integer.parseInt(string) : 0;


      NavigationEntry bundle = new BottomNavScreen();
      if (pos != 0) {
         bundle.arguments.putInt("bottomNavStart",pos);
      }

      return bundle;
   }

   public int getLayoutId() {
      return R.layout.phone_card;
   }

   public boolean pending;
}
