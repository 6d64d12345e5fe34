/*
 * Settings entry that links to the store's subscription page and is enabled only while the
 * ad-removal subscription is active. It refreshes its enabled state and summary when attached, and
 * again on each purchase update event. It receives those events only between onAttached and
 * onDetached.
 */
package prirelor.gmmp.ui.settings.preference;


import app.event.PurchaseUpdatedEvent;

import app.actions.ResourceUtils;

import helpers.ConnectionHelpers;

import app.purchase2.PurchaseManager;

import app.events.EventSubscriber;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import prirelor.gmmp.R;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.res.TypedArrayUtils;

public final class ManageSubsPreference extends Preference implements EventSubscriber {
    public ManageSubsPreference(Context context) {
        super(context);
    }

    public ManageSubsPreference(Context context, AttributeSet attRS) {
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public ManageSubsPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public ManageSubsPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    public final void updateSummary() {
        // Dereferences the shared manager instance; a null instance throws here, before the status
        // check.
        PurchaseManager.instance.getClass();
        String summary;
        if (PurchaseManager.isSubscribedRemoveAds()) {
            setEnabled(true);
            summary = ResourceUtils.getString(R.string.manage_subscriptions_summary);
        } else {
            // Without the subscription, the entry is disabled and shows no summary.
            setEnabled(false);
            summary = "";
        }
        setSummary(summary);
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        // The summary is set before subscribing, so it is correct even if no event ever arrives.
        updateSummary();
        EventSubscriber.Defaults.subscribe(this);
    }

    @Override
    public final void onClick() {
        // Opens the store's account page for this app's ad-removal subscription.
        ConnectionHelpers.openUrl(getContext(), "https://play.google.com/store/account/subscriptions?sku=prirelor.gmmp.subscription.remove_ads&package=prirelor.gmmp");
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        EventSubscriber.Defaults.unsubscribe(this);
    }

    /**
     * Delivered on the main thread, because setEnabled and setSummary touch the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(PurchaseUpdatedEvent event) {
        updateSummary();
    }
}
