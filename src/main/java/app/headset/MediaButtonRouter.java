/*
 * Receives settled press gestures from HeadsetPressHandler, or raw keys through dispatchKey, and
 * performs exactly one HeadsetAction for each. performAction maps the key code to a button name
 * and joins it with the press kind into a preference key. If advanced controls are enabled, it
 * reads the stored action id for that key and translates it into an action; otherwise it looks the
 * key up in a fixed defaults map. Unknown ids and keys fall back to NoOpAction.
 */
package app.headset;

import app.callbacks.PlayerDefaultsSupplier;

import app.util.AppUtils;

import app.support.KeyUtils;

import app.widget.Widget4x1Settings;
import app.widget.Widget4x2Settings;
import app.widget.Widget4x4Settings;
import app.widget.WidgetResize4x1Settings;

import app.helpers.LogTagged;

import settings.AppPreferences;

import mediasession.MediaSessionSettings;

import java.util.HashMap;

import kotlin.Pair;

import kotlin.collections.MapsKt;

public final class MediaButtonRouter implements HeadsetPressHandler.PressCallback, LogTagged {

    /**
     * Read only when advanced controls are off, keyed by the same preference keys that
     * performAction builds.
     */
    public final HashMap<String, ValueAction> actionsByKey;
    public final MediaSessionSettings settings;

    public MediaButtonRouter(MediaSessionSettings mediaSessionSettings) {
        this.settings = mediaSessionSettings;
        // Only single, double and triple presses of headsetHook and single presses of the other
        // five buttons have defaults. Holds, and double or triple presses of those five buttons,
        // find no entry and do nothing while advanced controls are off. Some keys post the same
        // value: nextTrack single and headsetHook double both post 4.
        Pair[] pairs = {
            new Pair<>("musicSessionSettings_advancedControls_headsetHook_single", new ValueAction(3)),
            new Pair<>("musicSessionSettings_advancedControls_headsetHook_double", new ValueAction(4)),
            new Pair<>("musicSessionSettings_advancedControls_headsetHook_triple", new ValueAction(5)),
            new Pair<>("musicSessionSettings_advancedControls_stop_single", new ValueAction(2)),
            new Pair<>("musicSessionSettings_advancedControls_rwd_single", new ValueAction(7)),
            new Pair<>("musicSessionSettings_advancedControls_ffwd_single", new ValueAction(6)),
            new Pair<>("musicSessionSettings_advancedControls_nextTrack_single", new ValueAction(4)),
            new Pair<>("musicSessionSettings_advancedControls_prevTrack_single", new ValueAction(5))
        };
        // mapCapacity sizes the map for eight entries, so filling it causes no rehash.
        HashMap<String, ValueAction> map = new HashMap<>(MapsKt.mapCapacity(8));
        MapsKt.putAll(map, pairs);
        this.actionsByKey = map;
    }

    /**
     * A key routed straight from the media session, without press counting: it acts as a single
     * press.
     */
    public final void dispatchKey(int keyCode) {
        performAction(keyCode, "single");
    }

    @Override
    public final void onTriplePress(int keyCode) {
        AppUtils.logDebug(this, "Triple Press: " + keyCode);
        performAction(keyCode, "triple");
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    /**
     * The "Clickhold" suffixes never match a defaults key, so hold gestures act only through
     * stored advanced settings.
     */
    @Override
    public final void onDoublePressAndHold(int keyCode) {
        AppUtils.logDebug(this, "Double Press and Hold: " + keyCode);
        performAction(keyCode, "doubleClickhold");
    }

    @Override
    public final void onDoublePress(int keyCode) {
        AppUtils.logDebug(this, "Double Press: " + keyCode);
        performAction(keyCode, "double");
    }

    @Override
    public final void onSinglePressAndHold(int keyCode) {
        AppUtils.logDebug(this, "Single Press and Hold: " + keyCode);
        performAction(keyCode, "singleClickhold");
    }

    @Override
    public final void onSinglePress(int keyCode) {
        AppUtils.logDebug(this, "Single Press: " + keyCode);
        performAction(keyCode, "single");
    }

    @Override
    public final void onTriplePressAndHold(int keyCode) {
        AppUtils.logDebug(this, "Triple Press and Hold: " + keyCode);
        performAction(keyCode, "tripleClickhold");
    }

    /**
     * pressKind is "single", "double", "triple" or one of the "Clickhold" variants, and it becomes
     * the last part of the preference key.
     */
    public final void performAction(int keyCode, String pressKind) {
        String buttonName;
        HeadsetAction headsetAction;
        // Android's headset hook, play, pause and play/pause key codes (79, 126, 127 and 85) all
        // count as the headsetHook button, so they share one set of settings.
        if (keyCode == 79 || keyCode == 126 || keyCode == 127) {
            buttonName = "headsetHook";
        } else {
            switch (keyCode) {
                case 85:
                    buttonName = "headsetHook";
                    break;
                case 86:
                    buttonName = "stop";
                    break;
                case 87:
                    buttonName = "nextTrack";
                    break;
                case 88:
                    buttonName = "prevTrack";
                    break;
                case 89:
                    buttonName = "rwd";
                    break;
                case 90:
                    buttonName = "ffwd";
                    break;
                // Any other key code gets no button name.
                default:
                    buttonName = null;
                    break;
            }
        }
        // For keyCode 87 with "double", the key is
        // "musicSessionSettings_advancedControls_nextTrack_double". Advanced settings may hold
        // this key, but the defaults map lacks it.
        String settingsKey = KeyUtils.concat("musicSessionSettings_advancedControls_", buttonName, "_", pressKind);
        // The switch is read on every press, so changing it takes effect on the next press without
        // building a new router.
        if (this.settings.advancedEnabled.getValue(MediaSessionSettings.PROPERTIES[1])) {
            // A missing preference yields -1, which matches no case below and ends at NoOpAction.
            int actionId = AppPreferences.preferences().getInt(settingsKey, -1);
            // Stored ids differ from the posted values. Ids 0, 1, 2 and 3 post 4, 5, 11 and 12; 11
            // posts 18 and 12 posts 19. Id 16 runs a Widget4x1Settings function, 18 posts 50 and
            // 56 posts 0. All other ids go to the nested switches.
            if (actionId != 0) {
                if (actionId != 1) {
                    if (actionId != 2) {
                        if (actionId != 3) {
                            if (actionId != 11) {
                                if (actionId != 12) {
                                    if (actionId != 16) {
                                        if (actionId != 18) {
                                            if (actionId != 56) {
                                                // Covers ids 5 to 9, 24 to 26, 32 to 35, 37 to 39,
                                                // 46 to 49 and 51 to 53. Ids in the gaps, such as 4,
                                                // 10 or 36, fall through every default to
                                                // NoOpAction.
                                                switch (actionId) {
                                                    case 5:
                                                        headsetAction = new ValueAction(200);
                                                        break;
                                                    case 6:
                                                        headsetAction = new ValueAction(201);
                                                        break;
                                                    case 7:
                                                        headsetAction = new ValueAction(6);
                                                        break;
                                                    case 8:
                                                        headsetAction = new ValueAction(7);
                                                        break;
                                                    case 9:
                                                        headsetAction = new ValueAction(3);
                                                        break;
                                                    default:
                                                        switch (actionId) {
                                                            case 24:
                                                                headsetAction = new ValueAction(51);
                                                                break;
                                                            case 25:
                                                                headsetAction = new ValueAction(203);
                                                                break;
                                                            case 26:
                                                                headsetAction = new ValueAction(204);
                                                                break;
                                                            default:
                                                                switch (actionId) {
                                                                    case 32:
                                                                        // Ids 32, 37, 38 and 53 run a function object
                                                                        // through InvokeAction instead of posting a value.
                                                                        headsetAction = new InvokeAction(new Widget4x2Settings(7));
                                                                        break;
                                                                    case 33:
                                                                        headsetAction = new ValueAction(52);
                                                                        break;
                                                                    case 34:
                                                                        headsetAction = new ValueAction(301);
                                                                        break;
                                                                    case 35:
                                                                        headsetAction = new ValueAction(302);
                                                                        break;
                                                                    default:
                                                                        switch (actionId) {
                                                                            case 37:
                                                                                headsetAction = new InvokeAction(new Widget4x4Settings(7));
                                                                                break;
                                                                            case 38:
                                                                                headsetAction = new InvokeAction(new WidgetResize4x1Settings(7));
                                                                                break;
                                                                            case 39:
                                                                                headsetAction = new ValueAction(101);
                                                                                break;
                                                                            default:
                                                                                switch (actionId) {
                                                                                    case 46:
                                                                                        headsetAction = new ValueAction(14);
                                                                                        break;
                                                                                    case 47:
                                                                                        headsetAction = new ValueAction(15);
                                                                                        break;
                                                                                    case 48:
                                                                                        headsetAction = new ValueAction(9);
                                                                                        break;
                                                                                    case 49:
                                                                                        headsetAction = new ValueAction(10);
                                                                                        break;
                                                                                    default:
                                                                                        switch (actionId) {
                                                                                            case 51:
                                                                                                headsetAction = new ValueAction(500);
                                                                                                break;
                                                                                            case 52:
                                                                                                headsetAction = new ValueAction(205);
                                                                                                break;
                                                                                            case 53:
                                                                                                headsetAction = new InvokeAction(new PlayerDefaultsSupplier(14));
                                                                                                break;
                                                                                            default:
                                                                                                headsetAction = new NoOpAction();
                                                                                                break;
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                            } else {
                                                headsetAction = new ValueAction(0);
                                            }
                                        } else {
                                            headsetAction = new ValueAction(50);
                                        }
                                    } else {
                                        headsetAction = new InvokeAction(new Widget4x1Settings(12));
                                    }
                                } else {
                                    headsetAction = new ValueAction(19);
                                }
                            } else {
                                headsetAction = new ValueAction(18);
                            }
                        } else {
                            headsetAction = new ValueAction(12);
                        }
                    } else {
                        headsetAction = new ValueAction(11);
                    }
                } else {
                    headsetAction = new ValueAction(5);
                }
            } else {
                headsetAction = new ValueAction(4);
            }
        } else {
            // Uses the same key built above, so a button or press kind without a default produces
            // NoOpAction.
            HeadsetAction mappedAction = this.actionsByKey.get(settingsKey);
            if (mappedAction == null) {
                mappedAction = new NoOpAction();
            }
            headsetAction = mappedAction;
        }
        // Every branch assigns an action, so perform runs exactly once per call.
        headsetAction.perform();
    }
}
