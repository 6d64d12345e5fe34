/*
 * Declares a hook that fills an options menu using the given inflater.
 */
package app.player3;

import android.view.Menu;
import android.view.MenuInflater;

public interface OptionsMenuProvider {

  void createOptionsMenu(Menu menu, MenuInflater inflater);
}
