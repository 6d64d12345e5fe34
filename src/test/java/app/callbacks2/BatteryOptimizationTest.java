package app.callbacks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.concurrent.Executors;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import prirelor.gmmp.Launcher;

/** Job 67: from the second start on, a program not exempt from battery optimisation asks for it and opens that setting. */
@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationTest {

    static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        final CountDownLatch created;
        ActivityCreated(CountDownLatch created) { this.created = created; }
        @Override public void onActivityPostCreated(Activity a, Bundle b) { created.countDown(); }
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    @Test
    public void theSecondStartAsksForTheExemptionAndOpensItsSetting() throws Exception {
        // The first start has been.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_showedTrial", true).commit();
        // On a device the main screen listens before the background check can answer (the check asks the
        // power service over binder); this host answers at once, so here background work waits until the
        // main screen has been created.
        CountDownLatch created = new CountDownLatch(1);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCreated(created));
        ExecutorService io = Executors.newCachedThreadPool();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(r -> io.execute(() -> {
            try { created.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { return; }
            r.run();
        })));
        Activity a = Launcher.start();
        Dialog dialog = null;
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("the prompt is shown", dialog);

        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, sent.getAction());
    }
}
