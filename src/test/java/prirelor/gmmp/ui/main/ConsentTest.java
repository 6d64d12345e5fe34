package prirelor.gmmp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.billing2.BillingHolder;
import app.billing2.PurchasesQueryListener;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * At the program's boundary (the ad and consent services are stand-ins): an unpaid user's main screen
 * asks the consent platform before it requests its banner; the settings' privacy row makes the main screen ask
 * for the privacy options form, and the platform's answers are handled; the store's first answer, when it restores a
 * purchase, takes the banner away at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConsentTest {

    /** The position of the first log line holding [text], or -1. */
    static int logged(String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = 0; i < logs.size(); i++) if (logs.get(i).msg != null && logs.get(i).msg.contains(text)) return i;
        return -1;
    }

    private static PreferenceFragmentCompat settings(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PreferenceFragmentCompat && f.isResumed()) return (PreferenceFragmentCompat) f;
            PreferenceFragmentCompat inner = settings(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** The settings tab, then the row of its About page (the page opens as a tap on a page's row opens it). */
    public static PreferenceFragmentCompat aboutPage(Activity a) throws InterruptedException {
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(300);
        PreferenceFragmentCompat screen = settings(((FragmentActivity) a).getSupportFragmentManager());
        assertNotNull(screen);
        tapRow(screen, "settings_screen_simple_about");
        return screen;
    }

    /** Taps the row of the shown settings screen's preference [key]. */
    public static void tapRow(PreferenceFragmentCompat screen, String key) throws InterruptedException {
        Preference preference = screen.findPreference(key);
        assertNotNull(key, preference);
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        LibraryFixture.idle(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        LibraryFixture.idle(300);
    }

    @Test
    public void consentComesBeforeTheBannerAndThePrivacyRowOpensThePrivacyOptionsForm() throws Exception {
        MainActivity a = (MainActivity) ServiceTests.startActivity();
        assertNotNull("the main screen requested no banner", a.getBannerAd());
        assertEquals(View.VISIBLE, a.getBannerAdContainer().getVisibility());
        // The consent platform (its stand-in reaches no consent service) was asked first; the program's listener logs
        // its answer, then the banner's (the ad stand-in has no ad).
        int consent = logged("UMP error requesting consent: No consent service is reachable");
        assertTrue(String.valueOf(consent), consent >= 0 && consent < logged("No ads in this build"));

        tapRow(aboutPage(a), "about_privacy");
        // The stand-in reports that no form is available; the program's listener logs the platform's answer.
        assertTrue(logged("UMP error showing the privacy options form: No privacy options form is available") >= 0);

        // The store's first answer on this install comes once the main screen is up, and it restores a purchase of the
        // full version (set here, by the test): the banner goes at once. (This host's stand-in store answered the
        // service's first query before the screen existed; that answer is taken back here.)
        ServiceTests.await(() -> BillingHolder.instance != null);
        misc.AdsConfig.INSTANCE.setAdsInitialCheck(false);
        Purchase bought = new Purchase(Collections.singletonList("prirelor.gmmp.iap.full_version_unlock"), "token-1",
                Purchase.PurchaseState.PURCHASED, true);
        new PurchasesQueryListener(BillingHolder.instance, BillingClient.ProductType.INAPP)
                .onQueryPurchasesResponse(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(bought));
        assertEquals(View.GONE, a.getBannerAdContainer().getVisibility());
    }
}
