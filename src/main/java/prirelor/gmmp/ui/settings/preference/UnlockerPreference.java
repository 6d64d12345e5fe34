/*
 * Shows a settings row whose title is reset from a string resource when it is attached, and again
 * on each PurchaseUpdatedEvent received on the main thread. Registration with the event registry
 * happens in onAttached and is undone in onDetached, so only attached rows receive events.
 */
package prirelor.gmmp.ui.settings.preference;


import app.event.PurchaseUpdatedEvent;

import app.actions.ResourceUtils;

import app.purchase2.PurchaseManager;

import app.events.EventSubscriber;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.res.TypedArrayUtils;

public final class UnlockerPreference extends Preference implements EventSubscriber {

    public UnlockerPreference(Context context) {
        super(context);
    }

    public UnlockerPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public UnlockerPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public UnlockerPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public final void updateTitle() {
        PurchaseManager.isSubscribedRemoveAds();
        setTitle(ResourceUtils.getString(2131886144));
    }

    @Override // androidx.preference.Preference
    public final void onAttached() {
        super.onAttached();
        // The title is set before registering, so it is in place even if no purchase event
        // arrives.
        updateTitle();
        EventSubscriber.EventSubscriberRegistry.register(this);
    }

    @Override // androidx.preference.Preference
    public final void onDetached() {
        super.onDetached();
        // This pairs with the register call in onAttached. Attach and detach can repeat, and each
        // attach registers again.
        EventSubscriber.EventSubscriberRegistry.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(PurchaseUpdatedEvent event) {
        updateTitle();
    }
}
