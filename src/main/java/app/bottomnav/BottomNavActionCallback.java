/*
 * Handles menu and primary actions on bottom-nav rows. Both read the BottomNavItem bound to a
 * BottomNavViewHolder, and a primary action posts that item's nav key on the event publisher.
 */
package app.bottomnav;

import app.events.EventSubscriber;
import app.ui.menu2.ActionHandler;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.view.MenuItem;

public final class BottomNavActionCallback extends ActionHandler {
  @Override
  public final boolean onMenuItemSelected(Context context, ButtonHolder holder, MenuItem menuItem) {
    // Returns true only for a BottomNavViewHolder that already has an item bound. No action is
    // taken for the menu item itself.
    return ((holder instanceof BottomNavViewHolder ? ((BottomNavViewHolder) holder).item : null) != null);
  }

  @Override
  public final boolean onItemPrimaryAction(Context context, PositionCheckable holder) {
    BottomNavItem selected = (holder instanceof BottomNavViewHolder ? ((BottomNavViewHolder) holder).item : null);
    if (selected != null) {
      // The nav key is broadcast rather than handled here, so whichever subscriber listens for it
      // performs the navigation.
      EventSubscriber.Publisher.post(selected.getNavKey());
      return true;
    }
    return false;
  }
}
