package prirelor.gmmp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import prirelor.gmmp.playback.service.ServiceTests;
import prirelor.gmmp.ui.settings.preference.PrivacyPreference;

/**
 * Job 64 (at the program's boundary; the ad and consent services are stand-ins): an unpaid user's main screen
 * requests its banner; the settings' privacy row makes the main screen ask the consent platform for its privacy
 * options form, and the platform's answer is handled.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg != null && item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void theBannerIsRequestedAndThePrivacyRowOpensThePrivacyOptionsForm() throws Exception {
        MainActivity a = (MainActivity) ServiceTests.startActivity();
        assertNotNull("the main screen requested no banner", a.getBannerAd());
        assertEquals(View.VISIBLE, a.getBannerAdContainer().getVisibility());
        // The stand-in has no ad to give; the program's listener logs the answer.
        assertTrue(logged("No ads in this build"));

        new PrivacyPreference(a).onClick();
        ShadowLooper.idleMainLooper();
        // The stand-in reports that no form is available; the program's listener logs the platform's answer.
        assertTrue(logged("UMP error showing the privacy options form: No privacy options form is available"));
    }
}
