/*
 * Drives the sleep timer through the event bus and through now playing's toolbar. It reads the
 * timer's state from two places: the alarm recorded by Robolectric's alarm shadow, and the sticky
 * SleepTimerParams event, which is present while a timer is armed and cleared once it fires or is
 * cancelled. Sending the recorded alarm's PendingIntent stands in for the alarm going off. The
 * steps must run in the order written, because each starts from the timer state the previous one
 * left, and the sleepDialog helper opens the dialog each UI step needs.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.shawnlin.numberpicker.NumberPicker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.core.ServiceConnections;
import app.event.GenericEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.nav.screens.NowPlayingPage;
import app.nowplaying.NowPlayingFragment;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep timer sets an alarm for the chosen minutes, pauses playback when it fires, and a second request
 * cancels it; now playing's Sleep item sets it from its dialog and cancels it from its "Cancel timer".
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void alarmPausesPlaybackAndASecondRequestCancels() throws Exception {
        // Makes the shadow report that exact alarms may be scheduled, so a canScheduleExactAlarms
        // check returns true and cannot keep the alarm from being set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Activity a = Launcher.start();
        MusicService s = ServiceConnections.getConnection().service;
        EventBus.getDefault().post(new PlayItemsEvent(0, ServiceTests.addTracks(2)));
        // Playback must be under way before the timer is armed; the same position value is later
        // expected to drop to 1 once the alarm pauses it.
        await(() -> SeekPosition.getPosition() == 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

        // Taken before the request so the trigger time can be bounded on both sides: for 30
        // minutes the alarm must fall between before + 1,800,000 ms and the current time +
        // 1,800,000 ms, which allows for the time the timer's own thread takes.
        long before = System.currentTimeMillis();
        GenericEvent.postData(300, new SleepTimerParams(30, false));
        // The timer posts its sticky params on its own thread after it sets the alarm.
        await(() -> alarms.peekNextScheduledAlarm() != null && EventBus.getDefault().getStickyEvent(SleepTimerParams.class) != null);
        // getNextScheduledAlarm also removes the alarm from the shadow's list, so it cannot be
        // mistaken later for the 15-minute alarm peeked at near the end.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 30 * 60000L && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30 * 60000L);
        assertEquals(30, EventBus.getDefault().getStickyEvent(SleepTimerParams.class).minutes);

        // Sends the alarm's PendingIntent as the alarm manager would at the trigger time.
        alarm.operation.send();
        await(() -> SeekPosition.getPosition() == 1 && !s.getPlayer().isPlaying());
        assertFalse(s.getPlayer().isPlaying());
        // A fired timer clears its sticky params, so no stale timer state is left for the toggling
        // steps below.
        assertNull(EventBus.getDefault().getStickyEvent(SleepTimerParams.class));

        // Two identical requests toggle the timer: the first arms it and the second cancels it;
        // the wait between them lets the first request's params appear before the second is
        // posted.
        GenericEvent.postData(300, new SleepTimerParams(10, true));
        await(() -> EventBus.getDefault().getStickyEvent(SleepTimerParams.class) != null);
        GenericEvent.postData(300, new SleepTimerParams(10, true));
        await(() -> EventBus.getDefault().getStickyEvent(SleepTimerParams.class) == null);

        // Now playing's Sleep item sets a 15-minute timer from its dialog; chosen again, its "Cancel timer" cancels it
        // and playback goes on.
        EventBus.getDefault().post(new PlayItemsEvent(0, ServiceTests.addTracks(2)));
        // Playback is running again, so the final check that it keeps playing after the cancel has
        // meaning.
        await(() -> s.getPlayer().isPlaying());
        EventBus.getDefault().post(new NowPlayingPage());
        // Idles the looper on each poll so the navigation's fragment transaction can complete.
        await(() -> { LibraryFixture.idle(100); return LibraryFixture.shown(a) instanceof NowPlayingFragment; });
        Toolbar toolbar = LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_toolbar);
        MaterialDialog set = sleepDialog(toolbar);
        ((NumberPicker) DialogCustomViewExtKt.getCustomView(set).findViewById(R.id.scountdw_pw)).setValue(15);
        long set15 = System.currentTimeMillis();
        DialogActionExtKt.getActionButton(set, WhichButton.POSITIVE).performClick();
        await(() -> alarms.peekNextScheduledAlarm() != null && EventBus.getDefault().getStickyEvent(SleepTimerParams.class) != null);
        // Only a lower bound is checked: the alarm must be at least 15 minutes (900,000 ms) after
        // the click.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= set15 + 15 * 60000L);

        // The dialog opened while a timer is armed is a different one, and its positive button is
        // the one that cancels.
        DialogActionExtKt.getActionButton(sleepDialog(toolbar), WhichButton.POSITIVE).performClick();
        await(() -> EventBus.getDefault().getStickyEvent(SleepTimerParams.class) == null);
        // The 30-minute alarm was already removed from the shadow, so an empty list here shows
        // that the 15-minute alarm itself was cancelled.
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(s.getPlayer().isPlaying());
    }

    /** Chooses now playing's Sleep item and returns the dialog it opens. */
    static MaterialDialog sleepDialog(Toolbar toolbar) throws Exception {
        // Remembering the latest dialog lets the wait tell the newly opened dialog from one left
        // by an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        // performIdentifierAction returns false when no menu item has this id, so the assertion
        // fails at once instead of waiting for a dialog that never opens.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.string.pref_category_sleep_title, 0));
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
