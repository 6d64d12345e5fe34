/*
 * DiffUtil callback for IdProvider items: items match by id, contents match by equals, and each
 * changed pair gets one fixed payload.
 */
package app.ui.presenter;

import androidx.recyclerview.widget.DiffUtil;

import app.helpers.LogTagged;

import provider.IdProvider;

public final class ItemDiffCallback<T extends IdProvider> extends DiffUtil.ItemCallback implements LogTagged {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        return ((IdProvider) oldItem).equals((IdProvider) newItem);
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        // Both arguments are cast to IdProvider, so other item types throw ClassCastException.
        IdProvider idProvider = (IdProvider) oldItem;
        IdProvider idProvider2 = (IdProvider) newItem;
        return idProvider.getId() == idProvider2.getId();
    }

    @Override
    public final Object getChangePayload(Object oldItem, Object newItem) {
        IdProvider idProvider = (IdProvider) oldItem;
        IdProvider idProvider2 = (IdProvider) newItem;
        // Both items are ignored and the same constant string is returned every time, so a payload
        // bind learns only that a change happened.
        return "something";
    }
}
