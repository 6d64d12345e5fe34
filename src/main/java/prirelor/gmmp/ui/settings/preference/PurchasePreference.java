/*
 * Shows one in-app product or subscription plan as a settings row and requests a purchase when
 * tapped. The constructor reads a product id and a plan id from XML attributes. updateSummary
 * turns them into title, summary and enabled state, using the shared static price strings and
 * PurchaseManager's subscription state. onAttached renders once and registers for events, and
 * onDetached unregisters. Each PurchaseUpdatedEvent, delivered on the main thread, renders again,
 * so the row follows purchase changes while it is attached. A click posts a BillingFlowEvent
 * carrying both ids.
 */
package prirelor.gmmp.ui.settings.preference;

import app.player.PreferenceSupplier;


import app.event.BillingFlowEvent;
import app.event.PurchaseUpdatedEvent;

import app.actions.ResourceUtils;

import app.purchase2.PurchaseManager;

import app.support.CommonUtils;

import styleable.MetadataStyleable;

import app.events.EventSubscriber;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.res.TypedArrayUtils;

public final class PurchasePreference extends Preference implements EventSubscriber {

    /**
     * Read from attribute index 1 and empty when absent. An empty id makes clicks do nothing and
     * sends updateSummary to its default case.
     */
    public String productId = "";

    /**
     * Read from attribute index 0. It is only consulted for the subscription product, where it
     * selects the title and price text.
     */
    public String subscriptionId = "";

    /**
     * These static fields are shared by every instance and start empty. updateSummary shows
     * whatever they hold at the moment it runs, so a later PurchaseUpdatedEvent is what refreshes
     * the displayed prices.
     */
    public static String supportDev1Price = "";
    public static String supportDev5Price = "";
    public static String removeAdsPrice = "";
    public static String weeklyPrice = "";
    public static String monthlyPrice = "";
    public static String threeMonthsPrice = "";
    public static String sixMonthsPrice = "";
    public static String yearlyPrice = "";

    public PurchasePreference(Context context) {
        super(context);
        CommonUtils.newLazyState(new PreferenceSupplier(8));
    }

    public PurchasePreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public PurchasePreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public PurchasePreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        CommonUtils.newLazyState(new PreferenceSupplier(8));
        TypedArray typedArrayLogTagObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, MetadataStyleable.purchasePreference, defStyleAttr, defStyleRes);
        // A missing attribute gives null, which is replaced with an empty string because a Java
        // switch on a null String would throw in updateSummary.
        String string = typedArrayLogTagObtainStyledAttributes.getString(1);
        if (string == null) {
            string = "";
        }
        this.productId = string;
        String subscription = typedArrayLogTagObtainStyledAttributes.getString(0);
        this.subscriptionId = subscription != null ? subscription : "";
        // Both strings are read before recycling, since the TypedArray must not be touched
        // afterwards.
        typedArrayLogTagObtainStyledAttributes.recycle();
    }

    public final void updateSummary() {
        String str = this.productId;
        // Each case returns straight away. An unrecognised product id leaves the title, summary
        // and enabled state as inflated.
        switch (str) {
            case "prirelor.gmmp.iap.support_dev_1":
                setSummary(supportDev1Price);
                return;
            case "prirelor.gmmp.iap.support_dev_5":
                setSummary(supportDev5Price);
                return;
            case "prirelor.gmmp.iap.remove_ads":
                // Both branches disable the row. When the subscription is active the summary is
                // the price plus two resource strings; otherwise it is a single resource string.
                if (PurchaseManager.isSubscribedRemoveAds()) {
                    setSummary(removeAdsPrice + " / " + ResourceUtils.getString(2131886551) + " - " + ResourceUtils.getString(2131886239));
                    setEnabled(false);
                    return;
                }
                setSummary(ResourceUtils.getString(2131887233));
                setEnabled(false);
                return;
            case "prirelor.gmmp.subscription.remove_ads":
                String selectedPlan = this.subscriptionId;
                // Each known plan gets a title made of a shared resource string plus its period,
                // and a summary of its price over that period. For example, the 3-month plan's
                // summary is threeMonthsPrice followed by " / 3 " and a unit string. An unknown
                // plan id keeps the XML title and summary.
                switch (selectedPlan) {
                    case "prirelor-gmmp-subscription-remove-ads-6months":
                        setTitle(ResourceUtils.getString(2131887069) + " - 6 " + ResourceUtils.getString(2131886635));
                        setSummary(sixMonthsPrice + " / 6 " + ResourceUtils.getString(2131886635));
                        break;
                    case "prirelor-gmmp-subscription-remove-ads-monthly":
                        setTitle(ResourceUtils.getString(2131887069) + " - " + ResourceUtils.getString(2131886634));
                        setSummary(monthlyPrice + " / " + ResourceUtils.getString(2131886633));
                        break;
                    case "prirelor-gmmp-subscription-remove-ads-weekly":
                        setTitle(ResourceUtils.getString(2131887069) + " - " + ResourceUtils.getString(2131887265));
                        setSummary(weeklyPrice + " / " + ResourceUtils.getString(2131887264));
                        break;
                    case "prirelor-gmmp-subscription-remove-ads-yearly":
                        setTitle(ResourceUtils.getString(2131887069) + " - " + ResourceUtils.getString(2131887272));
                        setSummary(yearlyPrice + " / " + ResourceUtils.getString(2131887270));
                        break;
                    case "prirelor-gmmp-subscription-remove-ads-3months":
                        setTitle(ResourceUtils.getString(2131887069) + " - 3 " + ResourceUtils.getString(2131886635));
                        setSummary(threeMonthsPrice + " / 3 " + ResourceUtils.getString(2131886635));
                        break;
                    default:
                        break;
                }
                // The plan that is currently subscribed is shown as active and cannot be bought again
                if (!selectedPlan.equals(PurchaseManager.subscriptionPlanPref.getValue(PurchaseManager.propertyRefs[4])) || !PurchaseManager.isSubscribedRemoveAds()) {
                    setEnabled(true);
                    return;
                }
                // Reached only when this plan matches the stored plan and the remove-ads
                // subscription is active. The title already set above gets a bracketed prefix and
                // the row is disabled.
                setTitle("[" + ResourceUtils.getString(2131886138) + "] - " + ((Object) getTitle()));
                setEnabled(false);
                return;
            default:
                return;
        }
    }

    @Override // androidx.preference.Preference
    public final void onAttached() {
        super.onAttached();
        // Rendering happens before registering, so the row shows the current state even if no
        // event ever arrives.
        updateSummary();
        EventSubscriber.EventSubscriberRegistry.register(this);
    }

    @Override // androidx.preference.Preference
    public final void onClick() {
        String str = this.productId;
        // An empty product id means the attribute was missing, so no billing flow is requested.
        // The plan id is passed even when it is empty.
        if (str.length() > 0) {
            EventBus.getDefault().post(new BillingFlowEvent(str, this.subscriptionId));
        }
    }

    @Override // androidx.preference.Preference
    public final void onDetached() {
        super.onDetached();
        EventSubscriber.EventSubscriberRegistry.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(PurchaseUpdatedEvent event) {
        updateSummary();
    }
}
