package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.AlarmManager;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.event.GenericEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

import static org.robolectric.Shadows.shadowOf;

/** Job 34: the sleep timer sets an alarm for the chosen minutes, pauses playback when it fires, and a second request cancels it. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void alarmPausesPlaybackAndASecondRequestCancels() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MusicService s = ServiceTests.start();
        EventBus.getDefault().post(new PlayItemsEvent(0, ServiceTests.addTracks(2)));
        await(() -> SeekPosition.getPosition() == 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

        long before = System.currentTimeMillis();
        GenericEvent.postData(300, new SleepTimerParams(30, false));
        // The timer posts its sticky params on its own thread after it sets the alarm.
        await(() -> alarms.peekNextScheduledAlarm() != null && EventBus.getDefault().getStickyEvent(SleepTimerParams.class) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 30 * 60000L && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30 * 60000L);
        assertEquals(30, EventBus.getDefault().getStickyEvent(SleepTimerParams.class).minutes);

        alarm.operation.send();
        await(() -> SeekPosition.getPosition() == 1 && !s.getPlayer().isPlaying());
        assertFalse(s.getPlayer().isPlaying());
        assertNull(EventBus.getDefault().getStickyEvent(SleepTimerParams.class));

        GenericEvent.postData(300, new SleepTimerParams(10, true));
        await(() -> EventBus.getDefault().getStickyEvent(SleepTimerParams.class) != null);
        GenericEvent.postData(300, new SleepTimerParams(10, true));
        await(() -> EventBus.getDefault().getStickyEvent(SleepTimerParams.class) == null);
    }
}
