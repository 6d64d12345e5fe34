/*
 * Starts the launcher activity with the trial flag already stored, makes one kind of background
 * task run inline, then polls the main looper until a dialog shows and clicks its positive button.
 * The result checked is the intent the application was asked to start. RxJava's schedule handler
 * is global, so the After method resets it for later tests.
 */
package app.callbacks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.executor.BackgroundTask;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import prirelor.gmmp.Launcher;

/** From the second start on, a program not exempt from battery optimisation asks for it and opens that setting. */
@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationTest {

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    @Test
    public void theSecondStartAsksForTheExemptionAndOpensItsSetting() throws Exception {
        // The first start has been.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_showedTrial", true).commit();
        // The background check answers as fast as it can: at once, on the thread that schedules it.
        RxJavaPlugins.setScheduleHandler(r -> {
            // Any other runnable passes through unchanged; only a BackgroundTask of kind 1 is run
            // here and now.
            if (!(r instanceof BackgroundTask) || ((BackgroundTask) r).kind != 1) return r;
            r.run();
            // Returning a no-op leaves the scheduler nothing to run, so the task does not run a
            // second time.
            return () -> { };
        });
        Activity a = Launcher.start();
        Dialog dialog = null;
        // Up to 150 rounds of 100 ms, about 15 seconds, each idling the main looper so posted UI
        // work can put up the dialog.
        for (int i = 0; i < 150 && dialog == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("the prompt is shown", dialog);

        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        // Runs the work the click posted before the started activity is read; with no started
        // intent, sent is null and getAction throws.
        ShadowLooper.idleMainLooper();
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, sent.getAction());
    }
}
