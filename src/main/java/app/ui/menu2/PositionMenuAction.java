/*
 * Routes actions on smart playlist rule rows held by a MetadataViewHolder to two callbacks
 * supplied by the owner. Delete passes the row position to the delete callback. Edit and a plain
 * tap pass the row's rule and position to the edit callback, and skip it when the row has no rule.
 */
package app.ui.menu2;

import prirelor.gmmp.R;
import app.fennonia.DeleteSmartRuleAction;
import app.fennonia.ShowEditRuleAction;
import app.fennonia.MetadataViewHolder;
import app.smartplaylist.ConfigElement;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.view.MenuItem;

public final class PositionMenuAction extends ActionHandler {
    public final DeleteSmartRuleAction positionCallback;
    public final ShowEditRuleAction itemCallback;

    public PositionMenuAction(ShowEditRuleAction itemCallback, DeleteSmartRuleAction positionCallback) {
        super();
        this.itemCallback = itemCallback;
        this.positionCallback = positionCallback;
    }

    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder parentItem, MenuItem button) {
        MetadataViewHolder holder = parentItem instanceof MetadataViewHolder ? (MetadataViewHolder) parentItem : null;

        if (holder != null) {
            if (button.getItemId() == R.id.action_queue_delete) {
                // The holder's position is a Number, narrowed to an int and boxed for the
                // callback.
                Integer position = holder.getItemPosition().intValue();
                this.positionCallback.invoke(position);
                return true;
            }
            if (button.getItemId() == R.id.action_queue_edit) {
                ConfigElement elem = holder.currentRule;

                Number pos = holder.getItemPosition();
                if (elem != null) {
                    Integer position = pos.intValue();
                    this.itemCallback.invoke(elem, position);
                }
                // Edit counts as handled even when no rule is bound and the callback is skipped.
                return true;
            }
        }

        // Reached for a holder that is not a MetadataViewHolder, or for any id other than delete
        // and edit.
        return false;
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable positionItem) {
        MetadataViewHolder holder = positionItem instanceof MetadataViewHolder ? (MetadataViewHolder) positionItem : null;

        if (holder == null) {
            // A non-matching item returns false; a matching holder returns true whether or not it
            // had a rule.
            return false;
        }

        ConfigElement rule = holder.currentRule;

        Number position = holder.getItemPosition();
        if (rule != null) {
            Integer position2 = position.intValue();
            this.itemCallback.invoke(rule, position2);
        }

        return true;
    }
}
