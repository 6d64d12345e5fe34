/*
 * Base for list-row action handlers. Each subclass answers a row's primary action and its popup
 * menu selections with a boolean. destroy is a fixed no-op, and the log tag comes from LogTagged's
 * default implementation.
 */
package app.ui.menu2;

import app.list.ListItem;
import app.events.EventSubscriber;
import app.helpers.LogTagged;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.view.MenuItem;

public abstract class ActionHandler implements ListItem, LogTagged, EventSubscriber {
    @Override
    public final void destroy() {}

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    public abstract boolean onItemPrimaryAction(Context context, PositionCheckable button);

    public abstract boolean onMenuItemSelected(Context context, ButtonHolder parentItem, MenuItem button);
}
