/*
 * Split-screen variant of DefaultBottomNavConfig: it reads the same starting-view preference but
 * returns a BottomNavSplitScreen entry, and it reports the phone_card_split layout fixed in the
 * constructor.
 */
package app.bottomnav3;

import app.nav.screens.BottomNavSplitScreen;
import app.nav.screens.NavigationEntry;
import prirelor.gmmp.R;
import settings.AppPreferences;

/**
 * Alternative bottom nav config (see [DefaultBottomNavConfig]).
 */
public final class SplitBottomNavConfig extends DefaultBottomNavConfig {

   public final int layoutId;

   public SplitBottomNavConfig() {
      this.layoutId = R.layout.phone_card_split;
   }

   @Override
   public final NavigationEntry getStartingItem() {
      String string = AppPreferences.getPrefs()
         .getString("uiBottomSettings_startingView", "0");


      // Same parsing as the parent: a stored "2" yields bottomNavStart=2, while "0" or a missing
      // key leaves the entry's arguments untouched.
      int pos = string != null ? Integer.parseInt(string) : 0;
      NavigationEntry bundle = new BottomNavSplitScreen();
      if (pos != 0) {
         bundle.arguments.putInt("bottomNavStart", pos);

      }
      return bundle;
   }

   @Override
   public final int getLayoutId() {
      return layoutId;
   }


}
