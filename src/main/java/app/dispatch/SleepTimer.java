package app.dispatch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.actions.ResourceUtils;
import app.event.GenericEvent;
import app.event.MessageEvent;
import app.events.EventSubscriber;
import app.helpers.LogTagged;
import app.media2.AppHelpers;
import app.playback.LifecycleHost;
import app.util2.ReceiverRegistration;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.R;
import prirelor.gmmp.util.Logger;

/**
 * Keeps at most one sleep-timer alarm pending, tracked in pendingIntent, and fires it as a
 * broadcast of the internal SLEEP_TIMER action.
 */
public final class SleepTimer extends LifecycleHost implements LogTagged {
    public AlarmManager alarmManager;
    public Context context;
    public PendingIntent pendingIntent;

    @Override // app.helpers.LogTagged
    public String getLogTag() {
        return LogTagged.LogTagDefaults.tagFor(this);
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onCreate(Context context) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onStart(Context context) {
        // This action string must match the Intent built in onEvent, or the fired alarm is never
        // received here.
        IntentFilter filter = new IntentFilter("prirelor.gmmp.internal.SLEEP_TIMER");
        ReceiverRegistration registration = new ReceiverRegistration(context, filter);
        // The subscription ends together with this host (its lifecycle completes on destroy).
        Flowable.create(registration, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .takeUntil(Completable.wrap(getLifecycleObservable()).<Object>toFlowable())
                .subscribe(this::onAlarm, error -> Logger.warn(this, "Sleep timer receiver failed", error));
        EventSubscriber.register(this);
    }

    /**
     * The alarm went off: the timer is no longer pending, and the music service stops after the
     * playing track (command 100) when that was asked for, or pauses now (command 2).
     */
    void onAlarm(Intent intent) {
        this.pendingIntent = null;
        EventBus.getDefault().removeStickyEvent(SleepTimerParams.class);
        int command = intent.getBooleanExtra("finishPlaying", false) ? 100 : 2;
        EventBus.getDefault().post(new GenericEvent(command));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(GenericEvent genericEvent) {
        Context context;
        AlarmManager alarmManager;
        // Only action 300 is handled. Events arriving before onCreate or after onDestroy are
        // ignored, because both fields are null then.
        if (genericEvent.action != 300 || (context = this.context) == null || (alarmManager = this.alarmManager) == null) {
            return;
        }
        // Acts as a toggle: an event arriving while an alarm is pending cancels it, whatever data
        // the event carries.
        if (this.pendingIntent != null) {
            alarmManager.cancel(this.pendingIntent);
            this.pendingIntent = null;
            // The sticky params are removed so that later subscribers do not see a cancelled timer
            // as active.
            EventBus.getDefault().removeStickyEvent(SleepTimerParams.class);
            Logger.debug(this, "Sleep timer cancelled");
            MessageEvent.MessageHelper.showMessage(R.string.sleep_timer_cancelled);
            return;
        }
        Object obj = genericEvent.data;
        if (obj != null) {
            // From API 31, exact alarms need SCHEDULE_EXACT_ALARM. Without it the request is
            // dropped with only a log line and no user message.
            if (ResourceUtils.isAtLeastSdk(31) && ((alarmManager = this.alarmManager) == null || !alarmManager.canScheduleExactAlarms())) {
                Logger.debug(this, "Sleep timer failed.  Requires SCHEDULE_EXACT_ALARM");
                return;
            }
            SleepTimerParams sleepTimerParams = (SleepTimerParams) obj;
            Intent intent = new Intent("prirelor.gmmp.internal.SLEEP_TIMER");
            intent.putExtra("finishPlaying", sleepTimerParams.finishAfterPlaying);
            // Request code 0 plus the same action means each call maps to the same PendingIntent
            // slot. The flag value differs from API 23 on.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, ResourceUtils.isAtLeastSdk(23) ? 201326592 : 134217728);
            Context context2 = this.context;
            Intent intent2 = new Intent(context2, AppHelpers.INSTANCE.getMainActivityClass());
            // Used only as the alarm-clock show intent on API 34 and up.
            PendingIntent activity = ResourceUtils.isAtLeastSdk(23) ? PendingIntent.getActivity(context2, 0, intent2, 67108864) : PendingIntent.getActivity(context2, 0, intent2, 0);
            if (ResourceUtils.isAtLeastSdk(34)) {
                // The int product must fit, so minutes can be at most 35,791. For example, 30
                // minutes gives now plus 1,800,000 ms.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + (sleepTimerParams.minutes * 60000L), activity), broadcast);
            } else {
                alarmManager.setExact(1, System.currentTimeMillis() + (sleepTimerParams.minutes * 60000L), broadcast);
            }
            // Kept so the next action-300 event can cancel this alarm.
            this.pendingIntent = broadcast;
            // Posted sticky so subscribers that register later still see the active timer.
            EventBus.getDefault().postSticky(sleepTimerParams);
            MessageEvent.MessageHelper.showMessage(R.string.sleep_timer_set);
            Logger.debug(this, "Sleep timer set. minutes = " + sleepTimerParams.minutes + ", finishAfterPlaying = " + sleepTimerParams.finishAfterPlaying);
        }
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onStop2(Context context) {
        EventSubscriber.unregister(this);
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // With these cleared, onEvent becomes a no-op after destroy.
        this.alarmManager = null;
        this.context = null;
    }
}
