package app.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import androidx.preference.PreferenceFragmentCompat;

import app.callbacks.ActionHandler;
import app.purchase2.PurchaseManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.PlayingService;
import prirelor.gmmp.playback.service.ServiceTests;
import prirelor.gmmp.ui.main.ConsentTest;

/**
 * The service connects to the store when it starts; the store (a stand-in) answers that
 * nothing was bought, so the full version stays locked and can't be bought here (the settings' purchase
 * row gets that answer). A purchase the store reports unlocks it; a later restore that finds no purchase
 * locks it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    static final String FULL = "prirelor.gmmp.iap.full_version_unlock";

    static boolean fullVersion() {
        return PurchaseManager.fullVersionUnlocked.getValue(PurchaseManager.properties[0]);
    }

    @Rule public PlayingService playing = new PlayingService();

    BillingManager startService() throws Exception {
        playing.start();
        for (int i = 0; i < 150 && (BillingHolder.instance == null || !BillingHolder.instance.getConnected()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        BillingManager billing = BillingHolder.instance;
        assertNotNull(billing);
        assertTrue(billing.getConnected());
        return billing;
    }

    @Test
    public void storeDecidesWhatIsUnlocked() throws Exception {
        BillingManager billing = startService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(fullVersion());
        // No product details come from the store: no purchase flow starts.
        assertEquals(0, billing.launchPurchaseFlow(activity, FULL, ""));
        assertEquals("", billing.getPendingProductId());

        // The store reports a completed, acknowledged purchase (set here, by the test).
        Purchase bought = new Purchase(Collections.singletonList(FULL), "token-1", Purchase.PurchaseState.PURCHASED, true);
        billing.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(bought));
        assertTrue(fullVersion());
        assertEquals(-1, billing.launchPurchaseFlow(activity, FULL, ""));

        // The purchases query of each start asks the store again; it knows none: the unlock is taken back.
        new ActionHandler(billing, 3).invoke(true);
        assertFalse(fullVersion());
    }

    /**
     * The settings' About page lists the purchases; tapping the full version's row asks the store, which (a stand-in)
     * has nothing to sell: the main screen says so and the full version stays locked.
     */
    @Test
    public void thePurchaseRowAsksTheStoreAndShowsItsAnswer() throws Exception {
        Activity a = Launcher.start();
        ServiceTests.await(() -> BillingHolder.instance != null && BillingHolder.instance.getConnected());
        PreferenceFragmentCompat about = ConsentTest.aboutPage(a);
        for (String row : new String[] {"about_unlocker", "purchase_remove_ads_monthly", "purchase_manage_subscriptions"}) {
            assertNotNull(row, about.findPreference(row));
        }
        ConsentTest.tapRow(about, "purchase_full_version");
        String answer = a.getString(R.string.purchase_cancelled);
        ServiceTests.await(() -> LibraryFixture.texts(a).contains(answer));
        assertFalse(fullVersion());
    }

    @Test
    public void pendingOrUnacknowledgedPurchasesUnlockNothing() throws Exception {
        BillingManager billing = startService();
        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK, "");
        billing.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase(Collections.singletonList(FULL), "t", Purchase.PurchaseState.PENDING, true)));
        assertFalse(fullVersion());
        // Unacknowledged: the program acknowledges first; the store refuses, so nothing is granted.
        billing.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase(Collections.singletonList(FULL), "t", Purchase.PurchaseState.PURCHASED, false)));
        assertFalse(fullVersion());
    }
}
