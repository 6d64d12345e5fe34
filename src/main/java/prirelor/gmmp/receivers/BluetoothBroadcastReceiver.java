/*
 * Turns media-button key events and Bluetooth A2DP connection changes into playback commands on a
 * MusicService. register() claims media buttons through AudioManager with MediaIntentEcho as the
 * target component, sets up lock-screen control and a preference listener, then listens for button
 * broadcasts, a re-register action, A2DP state changes and the echoed MEDIA_ACTION broadcast.
 * unregister() undoes all of this and cancels pending timers; the registered flag makes both calls
 * idempotent. In onReceive a key either acts at once, goes to the handler as a message code, or
 * passes through scheduleKeyAction, which counts downs and ups and lets a delayed Timer task act
 * once presses stop arriving.
 */
package prirelor.gmmp.receivers;

import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.PlayerState;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PrefUtil;

import java.util.Timer;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    MusicService musicService;

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener
            = new PreferenceChangeListener(this);

    /**
     * Event time of the last first-repeat HEADSETHOOK down, compared against the matching up to
     * tell a short press from a long one.
     */
    long lastEventTime;
    Timer longPressTimer;
    MessageHandler handler;
    /**
     * Downs and ups counted for the current key burst in scheduleKeyAction; an even value means
     * the next accepted event is a down.
     */
    int pressCount;
    /**
     * Key code of the burst being counted; zero until the first scheduled key.
     */
    int lastKeyCode;
    AudioManager audioManager;
    ComponentName mediaButtonReceiver;
    LockScreenControl lockScreen;
    Timer keyActionTimer;
    Timer connectionTimer;
    /**
     * Guards against registering this receiver twice or unregistering it when it is not
     * registered.
     */
    boolean registered;
    Context context;

    public BluetoothBroadcastReceiver(MusicService musicService) {
        this.musicService = musicService;
        handler = new MessageHandler(musicService);
        pressCount = 0;
        lastKeyCode = 0;
        registered = false;
    }

    public void register(final Context context) {
        if (!registered) {
            setUp(context);
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            // The high priority lets this receiver see ordered media-button broadcasts before most
            // others, so abortBroadcast in onReceive can hide keys from them.
            if (PrefUtil.getBoolean(musicService,
                    "gen_headset_controls_high_priority", true))
                iFilter.setPriority(10000);

            iFilter.addAction("prirelor.gmmp.MEDIA_ACTION_REGISTER");
            iFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

            context.registerReceiver(this, iFilter);
            // The echoed MEDIA_ACTION broadcast gets its own filter without the priority;
            // unregisterReceiver(this) later removes both registrations at once.
            context.registerReceiver(this, new IntentFilter("prirelor.gmmp.MEDIA_ACTION"));

            pressCount = 0;
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
            // tearDown still needs audioManager and mediaButtonReceiver, which it clears itself
            // only at the end.
            tearDown(context);
            pressCount = 0;
            if (connectionTimer != null) connectionTimer.cancel();
            if (keyActionTimer != null) keyActionTimer.cancel();
            if (longPressTimer != null) longPressTimer.cancel();
            connectionTimer = null;
            keyActionTimer = null;
            longPressTimer = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if ("prirelor.gmmp.MEDIA_ACTION_REGISTER".equals(intentAction)) {
            // Re-claims media buttons for MediaIntentEcho, but only after setUp has filled both
            // fields.
            if (audioManager != null && mediaButtonReceiver != null)
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

            return;
        } else if (intentAction.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            // Debounces bursts of connection changes: each one replaces the pending task, so
            // ConnectionStateTask runs once, one second after the last change, and a non-null
            // connectionTimer marks that window.
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer = null;
            }

            connectionTimer = new Timer();
            connectionTimer.schedule(new ConnectionStateTask(this), 1000);

            return;
        }

        // state 2 means playback is running
        boolean playing = PlayerState.getState() == 2;

        // MEDIA_ACTION broadcasts from MediaIntentEcho carry the same EXTRA_KEY_EVENT as system
        // media-button broadcasts, so both are handled here alike.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (keyEvent == null) return;

        boolean useSingleButtonControl = PrefUtil.getBoolean(musicService,
                "gen_headset_singlebutton", true);
        boolean advancedControls = PrefUtil.getBoolean(musicService,
                "gen_advanced_media_button_controls_enabled", false);
        boolean abort = false;

        if (connectionTimer != null) {
            switch (keyEvent.getKeyCode())
            {
                // while a connection change is pending, explicit play/pause keys skip single button handling
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    useSingleButtonControl = false;
                    break;
            }
        }

        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // With single-button control every play/pause-like key is folded into PLAY_PAUSE and
            // timed, so a burst of presses counts as one gesture instead of toggling on each
            // press.
            if (useSingleButtonControl) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        scheduleKeyAction(false, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                        abort = true;
                        break;
                    default:
                        break;
                }
            }

            if (!abort) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // Only the first down of a held key starts the one-second long-press
                        // timer; auto-repeated downs are swallowed.
                        if (keyEvent.getRepeatCount() == 0) {
                            lastEventTime = keyEvent.getEventTime();
                            longPressTimer = new Timer();
                            longPressTimer.schedule(new LongPressTask(this), 1000);
                        }
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        musicService.togglePause();
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (!playing) musicService.play();
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (playing) musicService.pause();
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        // With advanced controls off these keys act on down at once with a fixed
                        // handler code per key; with them on they are timed like single-button
                        // presses so repeats can be counted.
                        if (advancedControls)
                            scheduleKeyAction(false, keyEvent.getKeyCode());
                        else
                            handler.sendEmptyMessage(104);
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (advancedControls)
                            scheduleKeyAction(false, keyEvent.getKeyCode());
                        else
                            handler.sendEmptyMessage(100);
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (advancedControls)
                            scheduleKeyAction(false, keyEvent.getKeyCode());
                        else
                            handler.sendEmptyMessage(101);
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        if (advancedControls)
                            scheduleKeyAction(false, keyEvent.getKeyCode());
                        else
                            handler.sendEmptyMessage(102);
                        abort = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        if (advancedControls)
                            scheduleKeyAction(false, keyEvent.getKeyCode());
                        else
                            handler.sendEmptyMessage(103);
                        abort = true;
                        break;
                }
            }
        } else if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // if single button control is enabled
            if (useSingleButtonControl) {
                // and the button is the headset hook
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // For example, a repeat count of 3 posts message code 6 with PLAY_PAUSE as
                    // arg1, the same count that three down/up pairs would reach in
                    // scheduleKeyAction.
                    int repeatCount = keyEvent.getRepeatCount();
                    // each repeat is counted as a press and a release
                    postMessage(repeatCount * 2, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    abort = true;
                }
            }
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (useSingleButtonControl) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        scheduleKeyAction(true, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                        abort = true;
                        break;
                    default:
                        break;
                }
            }

            // Keys not matched here, such as NEXT with advanced controls off, are left unaborted,
            // so lower-priority receivers still get their up events.
            if (!abort) {
                if (advancedControls) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            scheduleKeyAction(true, keyEvent.getKeyCode());
                            abort = true;
                            break;
                    }
                }
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // An up within one second of the recorded down is a short press: the pending
                    // long-press task is cancelled and playback toggled. A later up just drops the
                    // timer reference, leaving the long-press task to have acted.
                    if (keyEvent.getEventTime() - lastEventTime < 1000L) {
                        if (longPressTimer != null) {
                            longPressTimer.cancel();
                            longPressTimer.purge();
                            musicService.togglePause();
                        }
                    } else {
                        longPressTimer = null;
                    }
                    abort = true;
                }
            }
        }

        // Only keys this receiver acted on are aborted; exceptions from aborting are logged rather
        // than propagated.
        if (abort) {
            try {
                // keep lower priority receivers from also handling this key
                abortBroadcast();
            } catch (Exception ex) {
                Logger.logError("BluetoothReceiver", ex.getMessage());
            }
        }
    }

    private void postMessage(int msg, int arg1) {
        // The pressed-event count travels as the message code and the key code as arg1.
        Message message = handler.obtainMessage(msg, arg1, 0);
        handler.sendMessage(message);
    }

    /**
     * Tracks alternating downs and ups for one key and restarts a single timer on each accepted
     * event, so only the latest KeyActionTask runs. Trace: down (0→1), up (1→2), down (2→3), up
     * (3→4) for a double press, each rescheduling 500 ms ahead; a down arriving at an odd count (a
     * repeat without an up) is ignored.
     */
    private void scheduleKeyAction(boolean up, int keyCode) {
        // A negative count met by an up is reset to zero without scheduling anything.
        if (pressCount < 0 && up)
        {
            pressCount = 0;
        } else {
            if (lastKeyCode == 0)
                lastKeyCode = keyCode;
            else if (pressCount > 0 && lastKeyCode != keyCode) {
                lastKeyCode = keyCode;
                if (up)
                    return;  // down will launch a new one again
                pressCount = 0;
            }

            // this tracks up and down
            // if we have an even number and get a down, or
            // we have an odd number and get an up, we can process
            if ((!up || pressCount % 2 == 1) && (up || pressCount % 2 == 0)) {
                if (keyActionTimer != null) {
                    keyActionTimer.cancel();
                    keyActionTimer.purge();
                }

                pressCount++;

                // From the sixth counted event on, which is the third up, the task runs without
                // delay instead of waiting for more presses.
                final int delay = pressCount < 6 ? 500 : 0;
                keyActionTimer = new Timer();
                keyActionTimer.schedule(new KeyActionTask(this, keyCode, up), delay);
            }
        }
    }

    private void setUp(Context context) {
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Points at MediaIntentEcho in this package, so system media-button deliveries come
            // back as MEDIA_ACTION broadcasts to this receiver.
            mediaButtonReceiver = new ComponentName(context.getPackageName(), MediaIntentEcho.class.getName());
            this.context = context;
            // tearDown nulls the listener, so re-registering after unregister needs a fresh one.
            if (prefListener == null)
                prefListener = new PreferenceChangeListener(this);

            // switch priority to us
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
            updateLockScreen(context, true);
            PrefUtil.registerListener(this.context, prefListener);
        } catch (Exception e) {
            Logger.logException("BluetoothReceiver", e);
        }
    }

    private void tearDown(Context context) {
        try {
            // Exceptions anywhere here are logged and the remaining teardown steps are skipped.
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

            if (prefListener != null)
                PrefUtil.unregisterListener(this.context, prefListener);

            updateLockScreen(context, false);
            prefListener = null;
            audioManager = null;
            mediaButtonReceiver = null;
            this.context = null;
        } catch (Exception e) {
            Logger.logException("BluetoothReceiver", e);
        }
    }

    void updateLockScreen(Context context, boolean add) {
        // Does nothing unless setUp has filled audioManager and mediaButtonReceiver, which is why
        // tearDown calls it before clearing them.
        if (audioManager == null || context == null ||
                mediaButtonReceiver == null) return;

        if (add) {
            // The lock-screen preference is read only when adding; removing always unregisters
            // whatever control exists.
            if (!PrefUtil.getBoolean(context,
                    "gen_ics_disable_lockscreen2", false)) {
                Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
                i.setComponent(mediaButtonReceiver);

                // The pending intent delivers lock-screen button presses to MediaIntentEcho, the
                // same component the audio manager uses.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
                lockScreen = new LockScreenControl(pi);
                lockScreen.register(audioManager, musicService);
            }
        } else {
            if (lockScreen != null)
                lockScreen.unregister(audioManager);

            lockScreen = null;
        }
    }

    /**
     * Receives media-button intents aimed at the component and re-sends the key event as an
     * ordered MEDIA_ACTION broadcast limited to this app's package. Being ordered lets the outer
     * receiver abort it once handled.
     */
    static public class MediaIntentEcho extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intent2 = new Intent("prirelor.gmmp.MEDIA_ACTION");
            intent2.putExtra(Intent.EXTRA_KEY_EVENT, (Parcelable) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
            intent2.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(intent2, null);
        }
    }
}
