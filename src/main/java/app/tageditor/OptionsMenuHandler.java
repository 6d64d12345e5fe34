/*
 * Options menu for the tag editor. It inflates menu_tag_editor and sends the save and clear items
 * to the two injected actions. Each of those two items returns true, and any other id returns
 * false, leaving it unhandled here. destroy holds nothing to release.
 */
package app.tageditor;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.events.EventSubscriber;

import app.menu2.MenuHost;

import prirelor.gmmp.R;

public final class OptionsMenuHandler implements MenuHost, EventSubscriber {
  public final TagEditorSaveAction editAction;
  public final TagEditorClearAction clearAction;

  public OptionsMenuHandler(TagEditorSaveAction editAction, TagEditorClearAction clearAction) {
    this.editAction = editAction;
    this.clearAction = clearAction;
  }

  @Override // app.menu2.MenuHost
  public final boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_tag_editor, menu);
    return true;
  }

  @Override // app.menu2.MenuHost
  public final boolean onItemSelected(MenuItem menuItem, int itemId) {
    // Only itemId is compared; the MenuItem argument is never read.
    if (itemId == R.id.menu_save_tag) {
      editAction.invoke();
      return true;
    } else if (itemId == R.id.menu_clear_tag) {
      clearAction.invoke();
      return true;
    } else {
      return false;
    }
  }

  @Override // app.menu2.MenuHost
  public final boolean isSearchEnabled() {
    return true;
  }

  @Override // app.events.EventSubscriber
  public final void destroy() {
  }
}
