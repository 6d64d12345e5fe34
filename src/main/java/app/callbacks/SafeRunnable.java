/*
 * Runs one of nine deferred tasks chosen by the kind fixed at construction, casting the stored
 * target to the type each branch expects. The tasks are equalizer band binding, service start,
 * menu invalidation, process lifecycle dispatch, a wake lock update, setting an atomic flag, cast
 * delegation, resuming after a noisy pause, and music service teardown. Only the teardown branch
 * catches exceptions. In every other branch a failure propagates to whatever thread runs the task.
 */
package app.callbacks;

import app.event.GenericEvent;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import prirelor.gmmp.playback.service.MusicService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util3.DebugLog;

import app.playback.LifecycleCallbacks;
import app.playback.WakeLockManager;

import app.rx.CallbackLambdaObserver;

import app.event.QueueUtils;

import prirelor.gmmp.playback.service.ComponentRegistry;

import app.collections.ListUtils;

import starter.ServiceStarter;

import wakelock.WakeLockHolder;

import app.cast2.CastPlayer;

import audio.AudioStateMonitor;
import audio.NoisyReceiverState;

import kotlin.reflect.KProperty;

/**
 * Kinds outside 0 to 7 run the MusicService teardown.
 */
public final class SafeRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SafeRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((EqualizerFragment2) this.target).bindBands();
                return;
            case 1:
                ((ServiceStarter) this.target).start();
                return;
            case 2:
                ((androidx.activity.ComponentActivity) this.target).invalidateMenu();
                return;
            case 3:
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP needs none started and
                // the pause sent, which the step above may have just done. The counters and flags
                // are private in lifecycle-process 2.6.2; its two dispatch steps do exactly this.
                processLifecycleOwner.dispatchPauseIfNeeded$lifecycle_process_release();
                processLifecycleOwner.dispatchStopIfNeeded$lifecycle_process_release();
                return;
            case 4:
                ((WakeLockHolder) this.target).update(true);
                return;
            case 5:
                ((AtomicBoolean) this.target).set(true);
                return;
            case 6:
                ((CastPlayer) this.target).listener.delegateToService(2);
                return;
            case 7:
                NoisyReceiverState noisyReceiverState = ((AudioStateMonitor) this.target).settings;
                // Slot 0 is the pausedByNoise delegate that ActionHandler kind 9 sets before
                // pausing. It is cleared here before action 1 is posted.
                KProperty<Object> propertyRef = NoisyReceiverState.delegates[0];
                noisyReceiverState.pausedByNoise.set(propertyRef, false);
                GenericEvent.postAction(1);
                return;
            default:
                MusicService musicService = (MusicService) this.target;
                int i2 = MusicService.DEFAULT_MODE;
                try {
                    // Teardown runs in this order: stop playback if it is playing, destroy each
                    // component, clear the registry, then dispose the wake subscription and
                    // release the lock.
                    if (musicService.getPlayer().isPlaying()) {
                        musicService.getPlayer().stop();
                    }
                    ComponentRegistry serviceState = musicService.getComponents();
                    Context applicationContext = musicService.getApplicationContext();
                    List snapshot = ListUtils.toList((ArrayList) serviceState.items);
                    for (int i3 = 0; i3 < snapshot.size(); i3++) {
                        // Each component's onDestroy has its own try, so one failure is logged and
                        // the remaining components are still destroyed.
                        try {
                            ((LifecycleCallbacks) snapshot.get(i3)).onDestroy(applicationContext);
                        } catch (Throwable th) {
                            DebugLog.logErrorWithCause("safeRun", th.getMessage(), th);
                        }
                    }
                    ((ArrayList) serviceState.items).clear();
                    ((LinkedHashMap) serviceState.itemsByType).clear();
                    WakeLockManager wakeLockManager = musicService.wakeLockManager;
                    if (wakeLockManager == null) {
                        throw null;
                    }
                    wakeLockManager.getWakeSubscription().dispose();
                    wakeLockManager.release();
                    return;
                } catch (Throwable th2) {
                    DebugLog.logErrorWithCause("safeRun", th2.getMessage(), th2);
                    return;
                }
        }
    }
}
