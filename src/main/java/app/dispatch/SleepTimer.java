/*
 * A lifecycle component that schedules and cancels a sleep timer alarm. onCreate caches the
 * context and the alarm service. onStart listens for the internal SLEEP_TIMER broadcast and
 * registers for bus events. onEvent toggles the timer on generic action 300: it cancels a pending
 * alarm, or else sets one from the attached SleepTimerParams. onStop unregisters from the bus, and
 * onDestroy drops the cached references, after which events are ignored.
 */
package app.dispatch;

import app.util.AppUtils;

import io.reactivex.rxjava3.internal.functions.Functions;

import app.event.GenericEvent;
import app.event.MessageEvent;

import app.helpers.LogTagged;
import app.helpers.ObservableUtils;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.functions.Action;

import app.actions.ResourceUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.media3.MediaActions;

import app.media2.AppHelpers;

import app.util2.ReceiverRegistration;

import changelog.ChangeLogUtils;

import app.events.EventSubscriber;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.rxjava3.core.Flowable;

import io.reactivex.rxjava3.core.Scheduler;

import prirelor.gmmp.R;
import schedulers.SchedulerPool;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;

import app.scope.ScopeHolder;
import autodispose2.AutoDispose;
import autodispose2.FlowableSubscribeProxy;

import org.greenrobot.eventbus.ThreadMode;

import app.playback.LifecycleHost;

public final class SleepTimer extends LifecycleHost implements LogTagged, EventSubscriber {
    public AlarmManager alarmManager;
    public Context context;
    /**
     * Set when an alarm is scheduled and cleared when it is cancelled. While it is non-null, the
     * next action 300 cancels instead of scheduling.
     */
    public PendingIntent pendingIntent;

    @Override // app.helpers.LogTagged
    public String getLogTag() {
        return LogTagged.LogTagDefaults.tagFor(this);
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onCreate(Context context) {
        AlarmManager m;
        Object systemService;
        // On API 23 and above the service is looked up by class; older releases use the service
        // name from MediaActions.
        if (ResourceUtils.isAtLeastSdk(23)) {
            systemService = context.getSystemService(AlarmManager.class);
            m = (AlarmManager) systemService;
        } else {
            m = (AlarmManager) context.getSystemService(MediaActions.systemServiceName(AlarmManager.class));
        }
        this.alarmManager = m;
        this.context = context;
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onStart(Context context) {
        // Matching broadcasts arrive as a Flowable of intents on the io scheduler and are handed
        // to CallbackDispatcher kind 0. The subscription is tied to this component's AutoDispose
        // scope.
        IntentFilter filter = new IntentFilter("prirelor.gmmp.internal.SLEEP_TIMER");
        ReceiverRegistration registration = new ReceiverRegistration(context, filter);
        int bufferSize = Flowable.bufferSize();
        Flowable<android.content.Intent> flow = Flowable.create(registration, BackpressureStrategy.BUFFER);
        Scheduler scheduler = SchedulerPool.getIo();
        Flowable<android.content.Intent> observed = flow.subscribeOn(scheduler).observeOn(scheduler);
        ScopeHolder scopeHolder = AppHelpers.wrapProvider(this);
        Consumer onNext = ObservableUtils.identity(new CallbackDispatcher(this, 0));
        Consumer onError = ObservableUtils.zeroCounter();
        FlowableSubscribeProxy<android.content.Intent> scoped = observed.to(AutoDispose.autoDisposable(scopeHolder.scope));
        Action onComplete = Functions.EMPTY_ACTION;
        scoped.subscribe(new LambdaSubscriber<>(onNext, onError, onComplete, FlowableInternalHelper.RequestMax.INSTANCE));
        EventSubscriber.EventSubscriberRegistry.register(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(GenericEvent genericEvent) {
        Context context;
        AlarmManager alarmManager;
        // The event is ignored unless the action is 300 and onCreate has run with no later
        // onDestroy.
        if (genericEvent.action != 300 || (context = this.context) == null || (alarmManager = this.alarmManager) == null) {
            return;
        }
        // If an alarm is pending, this event becomes a cancel, whatever data it carries. The
        // sticky params are removed along with the alarm.
        if (this.pendingIntent != null) {
            alarmManager.cancel(this.pendingIntent);
            this.pendingIntent = null;
            EventSubscriber.EventSubscriberRegistry.removeSticky(SleepTimerParams.class);
            AppUtils.logDebug(this, "Sleep timer cancelled");
            MessageEvent.MessageHelper.showMessage(R.string.sleep_timer_cancelled);
            return;
        }
        Object obj = genericEvent.data;
        if (obj != null) {
            // On API 31 and above, if exact alarms may not be scheduled, the request is only
            // logged and no timer is set.
            if (ResourceUtils.isAtLeastSdk(31) && ((alarmManager = this.alarmManager) == null || !alarmManager.canScheduleExactAlarms())) {
                AppUtils.logDebug(this, "Sleep timer failed.  Requires SCHEDULE_EXACT_ALARM");
                return;
            }
            SleepTimerParams sleepTimerParams = (SleepTimerParams) obj;
            Intent intent = new Intent("prirelor.gmmp.internal.SLEEP_TIMER");
            intent.putExtra("finishPlaying", sleepTimerParams.finishAfterPlaying);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, ResourceUtils.isAtLeastSdk(23) ? 201326592 : 134217728);
            Context context2 = this.context;
            // This intent opens the main activity. It is used only as the alarm-clock info's show
            // intent on API 34 and above.
            Intent intent2 = new Intent(context2, AppHelpers.getMainActivityClass());
            PendingIntent activity = ResourceUtils.isAtLeastSdk(23) ? PendingIntent.getActivity(context2, 0, intent2, 67108864) : PendingIntent.getActivity(context2, 0, intent2, 0);
            if (ResourceUtils.isAtLeastSdk(34)) {
                // The trigger time is the current wall-clock time plus minutes times 60000; for
                // example, 30 minutes schedules the alarm 1,800,000 ms ahead. API 34 and above use
                // setAlarmClock, and older releases use setExact.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + (sleepTimerParams.minutes * 60000), activity), broadcast);
            } else {
                alarmManager.setExact(1, System.currentTimeMillis() + (sleepTimerParams.minutes * 60000), broadcast);
            }
            this.pendingIntent = broadcast;
            // The params are posted sticky so later subscribers can see the active timer; the
            // cancel branch removes them.
            EventSubscriber.EventSubscriberRegistry.postSticky(sleepTimerParams);
            MessageEvent.MessageHelper.showMessage(R.string.sleep_timer_set);
            AppUtils.logDebug(this, "Sleep timer set. minutes = " + sleepTimerParams.minutes + ", finishAfterPlaying = " + sleepTimerParams.finishAfterPlaying);
        }
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onStop(Context context) {
        // Only the bus registration is undone here, and a pending alarm stays scheduled.
        EventSubscriber.EventSubscriberRegistry.unregister(this);
    }

    @Override // app.playback.LifecycleHost, app.playback.LifecycleCallbacks
    public void onDestroy(Context context) {
        // The references are cleared after the parent's teardown, so any later event returns early
        // at the null check.
        super.onDestroy(context);
        this.alarmManager = null;
        this.context = null;
    }
}
