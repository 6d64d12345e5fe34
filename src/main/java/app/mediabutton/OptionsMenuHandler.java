/*
 * Builds the media-button screen's options menu and applies its enable and disable choices to the
 * shared AppearanceSettings. After each choice it calls the toggle listener and posts an
 * EditModeChangedEvent.
 */
package app.mediabutton;


import prirelor.gmmp.R;
import org.greenrobot.eventbus.EventBus;
import app.event.EditModeChangedEvent;
import app.menu2.MenuHost;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public final class OptionsMenuHandler implements MenuHost {
    public final AppearanceSettings settings;
    public final Function1<Boolean, Unit> toggleListener;

    public OptionsMenuHandler(AppearanceSettings editMode, Function1<Boolean, Unit> toggleListener) {
        this.settings = editMode;
        this.toggleListener = toggleListener;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final boolean onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_mediabutton, menu);
        // Exactly one of the two items is visible: enable while the flag is false, disable while
        // it is true; an item missing from the menu is skipped.
        MenuItem findItem = menu.findItem(R.id.editbuttons_enable); if (findItem != null) { findItem.setVisible(!this.settings.enabled); }
        MenuItem findItem2 = menu.findItem(R.id.editbuttons_disable);
        if (findItem2 != null) {
            findItem2.setVisible(this.settings.enabled == Boolean.TRUE);
        }
        return true;
    }

    @Override
    public final boolean onItemSelected(MenuItem item, int id) {
        // Any other id leaves the flag unchanged, but the listener call and the event still happen
        // with the current value.
        if (id == R.id.editbuttons_enable) {
            this.settings.enabled = Boolean.TRUE;
        } else if (id == R.id.editbuttons_disable) {
            this.settings.enabled = Boolean.FALSE;
        }
        Function1<Boolean, Unit> editModeReference = this.toggleListener;
        Boolean bool = this.settings.enabled;
        // The listener receives the flag as it stands after the change.
        editModeReference.invoke(bool);
        EventBus.getDefault().post(new EditModeChangedEvent());
        // Returns true for every id, so each selection counts as handled here.
        return true;
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }
}
