/*
 * Turns a set of event-name strings into gesture recognizers attached to a host view.
 * configureGestures first fills a GestureDefinitionRegistry with definitions keyed by name. It
 * then builds one recognizer per definition in registry order, gives each its key and the
 * listener, binds them all to a fresh GestureState, and links tap, long-press, pan and swipe
 * recognizers into parent chains. It stores that state on the host and only then installs a
 * GestureTouchListener, which reads the state back through getState on every touch.
 * removeTouchListener undoes only the listener step.
 */
package app.gesture;

import app.support.ErrorLogger;

import app.media.AppUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import app.collections.ArrayUtils;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptyList;
import app.collections.ListUtils;

import app.gestures.GestureRecognizer;
import app.gestures.GestureState;
import app.gestures.LongPressRecognizer;
import app.gestures.PanRecognizer;
import app.gestures.PinchRecognizer;
import app.gestures.RotateRecognizer;
import app.gestures.SwipeRecognizer;
import app.gestures.TapRecognizer;

/**
 * Host of a view whose touch events are routed to gesture recognizers.
 */
public interface GestureHost {
    void configureGestures(Context context, GestureEventListener listener, Set<String> eventSet);

    /**
     * Read by GestureTouchListener on every touch event, so it must return the state most recently
     * passed to setState.
     */
    GestureState getState();

    View getView();

    /**
     * Called once at the end of configureGestures with the freshly built state.
     */
    void setState(GestureState state);

    void clearGestures();

    final class GestureHostUtil {
        /**
         * Detaches only the touch listener; the state and its recognizers stay on the host.
         */
        public static void removeTouchListener(GestureHost host) {
            host.getView().setOnTouchListener(null);
        }

        /**
         * Each recognizized name adds one definition; names not tested here are ignored. An empty
         * set yields an empty state and still installs the touch listener.
         */
        public static void configureGestures(GestureHost host, Context context, GestureEventListener listener, Set set) {
            GestureDefinitionRegistry registry = new GestureDefinitionRegistry(context);
            if (set.contains("long_press_1")) {
                LongPressGestureDefinition gestureDef = new LongPressGestureDefinition(1);
                registry.definitions.put(gestureDef.key, gestureDef);
            }
            if (set.contains("long_press_2")) {
                LongPressGestureDefinition gestureDef = new LongPressGestureDefinition(2);
                registry.definitions.put(gestureDef.key, gestureDef);
            }
            if (set.contains("swipe_down_1")) {
                // Directions for the same finger count are merged by the registry, so swipe_down_1
                // plus swipe_left_1 produce a single swipe_1 entry with direction 20.
                registry.addSwipeDefinition(1, 16);
            }
            if (set.contains("swipe_left_1")) {
                registry.addSwipeDefinition(1, 4);
            }
            if (set.contains("swipe_right_1")) {
                registry.addSwipeDefinition(1, 2);
            }
            if (set.contains("swipe_up_1")) {
                registry.addSwipeDefinition(1, 8);
            }
            if (set.contains("tap_single_1")) {
                TapGestureDefinition tapGestureDefinition = new TapGestureDefinition(1, 1);
                registry.definitions.put(tapGestureDefinition.key, tapGestureDefinition);
            }
            if (set.contains("tap_single_2")) {
                TapGestureDefinition tapGestureDefinition = new TapGestureDefinition(2, 1);
                registry.definitions.put(tapGestureDefinition.key, tapGestureDefinition);
            }
            if (set.contains("tap_double_1")) {
                TapGestureDefinition tapGestureDefinition = new TapGestureDefinition(1, 2);
                registry.definitions.put(tapGestureDefinition.key, tapGestureDefinition);
            }
            if (set.contains("tap_double_2")) {
                TapGestureDefinition tapGestureDefinition = new TapGestureDefinition(2, 2);
                registry.definitions.put(tapGestureDefinition.key, tapGestureDefinition);
            }
            // When pan is requested, the two-finger swipe names are never read, so pan and swipe_2
            // are never registered together by this method.
            if (set.contains("pan")) {
                registry.definitions.put("pan", new PanGestureDefinition());
            } else {
                if (set.contains("swipe_down_2")) {
                    registry.addSwipeDefinition(2, 16);
                }
                if (set.contains("swipe_left_2")) {
                    registry.addSwipeDefinition(2, 4);
                }
                if (set.contains("swipe_right_2")) {
                    registry.addSwipeDefinition(2, 2);
                }
                if (set.contains("swipe_up_2")) {
                    registry.addSwipeDefinition(2, 8);
                }
            }
            GestureState newState = new GestureState();
            // Sized from the definition count through MapsKt.mapCapacity; iteration keeps the
            // registry's insertion order, which becomes the order recognizers see touch events.
            LinkedHashMap<String, GestureRecognizer> recognizers = new LinkedHashMap(MapsKt.mapCapacity(registry.definitions.size()));
            for (Map.Entry entry : (Set<Map.Entry>) registry.definitions.entrySet()) {
                String str = (String) entry.getKey();
                GestureDefinition gestureDefinition = (GestureDefinition) entry.getValue();
                GestureRecognizer gestureRecognizer;
                // Exactly one branch matches per definition type and leaves gestureRecognizer
                // assigned.
                if (gestureDefinition instanceof TapGestureDefinition) {
                    TapRecognizer tapRecognizer = new TapRecognizer(registry.context);
                    gestureRecognizer = tapRecognizer;
                    TapGestureDefinition tapGestureDefinition2 = (TapGestureDefinition) gestureDefinition;
                    int touchCount = tapGestureDefinition2.touchCount;
                    boolean[] coverageFlags = TapRecognizer.coverageFlags();
                    tapRecognizer.touchCount = touchCount;
                    coverageFlags[1] = true;
                    int i2 = tapGestureDefinition2.tapCount;
                    boolean[] coverageFlags2 = TapRecognizer.coverageFlags();
                    tapRecognizer.tapCount = i2;
                    coverageFlags2[3] = true;
                    // The tap window is the long-press timeout minus 50 ms, floored at 250 ms. A
                    // 400 ms long-press timeout gives 350; a 280 ms timeout gives 230, which is
                    // raised to 250.
                    long max = Math.max(ViewConfiguration.getLongPressTimeout() - 50L, 250L);
                    boolean[] coverageFlags3 = TapRecognizer.coverageFlags();
                    tapRecognizer.timeoutMillis = max;
                    coverageFlags3[5] = true;
                } else if (gestureDefinition instanceof SwipeGestureDefinition) {
                    SwipeRecognizer swipeRecognizer = new SwipeRecognizer(registry.context);
                    gestureRecognizer = swipeRecognizer;
                    SwipeGestureDefinition swipeGestureDefinition = (SwipeGestureDefinition) gestureDefinition;
                    int touchCount = swipeGestureDefinition.touchCount;
                    boolean[] coverageFlags = SwipeRecognizer.coverageFlags();
                    swipeRecognizer.touchCount = touchCount;
                    coverageFlags[4] = true;
                    int i2 = swipeGestureDefinition.direction;
                    boolean[] coverageFlags2 = SwipeRecognizer.coverageFlags();
                    swipeRecognizer.direction = i2;
                    coverageFlags2[1] = true;
                } else if (gestureDefinition instanceof LongPressGestureDefinition) {
                    LongPressRecognizer longPressRecognizer = new LongPressRecognizer(registry.context);
                    gestureRecognizer = longPressRecognizer;
                    int i3 = ((LongPressGestureDefinition) gestureDefinition).touchCount;
                    boolean[] coverageFlags = LongPressRecognizer.coverageFlags();
                    longPressRecognizer.touchCount = i3;
                    coverageFlags[8] = true;
                    // Long press uses the full platform timeout, so for timeouts of 300 ms or more
                    // the tap window closes 50 ms earlier.
                    long longPressTimeout = ViewConfiguration.getLongPressTimeout();
                    boolean[] coverageFlags2 = LongPressRecognizer.coverageFlags();
                    longPressRecognizer.timeoutMillis = longPressTimeout;
                    coverageFlags2[6] = true;
                } else if (gestureDefinition instanceof PinchGestureDefinition) {
                    PinchRecognizer pinchRecognizer = new PinchRecognizer(registry.context);
                    gestureRecognizer = pinchRecognizer;
                    boolean[] coverageFlags = PinchRecognizer.coverageFlags();
                    coverageFlags[23] = true;
                    // Quick scale is switched off on the scale configuration.
                    pinchRecognizer.scaleConfig.setQuickScaleEnabled(false);
                    coverageFlags[24] = true;
                    coverageFlags[25] = true;
                } else if (gestureDefinition instanceof RotateGestureDefinition) {
                    RotateRecognizer rotateRecognizer = new RotateRecognizer(registry.context);
                    gestureRecognizer = rotateRecognizer;
                    boolean[] coverageFlags = RotateRecognizer.coverageFlags();
                    // Rotation is reported only once the turn exceeds the 0.17 threshold, in
                    // whatever unit RotateRecognizer uses.
                    rotateRecognizer.rotationThreshold = 0.17;
                    coverageFlags[2] = true;
                } else if (gestureDefinition instanceof PanGestureDefinition) {
                    PanRecognizer panRecognizer = new PanRecognizer(registry.context);
                    gestureRecognizer = panRecognizer;
                    boolean[] coverageFlags = PanRecognizer.coverageFlags();
                    // Minimum and maximum are both 2, so the pan recognizer accepts exactly two
                    // fingers.
                    panRecognizer.minTouchCount = 2;
                    coverageFlags[5] = true;
                    boolean[] coverageFlags2 = PanRecognizer.coverageFlags();
                    panRecognizer.maxTouchCount = 2;
                    coverageFlags2[7] = true;
                } else {
                    // An unknown definition type ends configuration here, before setState and
                    // before the touch listener is installed, so the host keeps its previous
                    // state.
                    ErrorLogger.logError();
                    return;
                }
                String str2 = gestureDefinition.key;
                boolean[] coverageFlags4 = GestureRecognizer.coverageFlags();
                // The key stored on the recognizer comes from the definition, while the map below
                // is keyed by the registry key. For the types built here the two match.
                gestureRecognizer.key = str2;
                coverageFlags4[33] = true;
                GestureEventListener gestureEventListener = listener;
                boolean[] coverageFlags5 = GestureRecognizer.coverageFlags();
                gestureRecognizer.listener = gestureEventListener;
                coverageFlags5[1] = true;
                recognizers.put(str, gestureRecognizer);
            }
            ArrayList arrayList = new ArrayList<>(recognizers.size());
            // Second pass, run after every recognizer exists, so that the lookups by name in the
            // switch can find recognizers that were created later in the first pass.
            for (Map.Entry<String, GestureRecognizer> entry2 : recognizers.entrySet()) {
                GestureRecognizer gestureRecognizer2 = entry2.getValue();
                boolean[] coverageFlags6 = GestureState.coverageFlags();
                coverageFlags6[14] = true;
                GestureState boundState = newState;
                boolean[] coverageFlags7 = GestureRecognizer.coverageFlags();
                // Each recognizer points back to the shared state and is appended to its list in
                // the same order as the map.
                gestureRecognizer2.state = boundState;
                coverageFlags7[31] = true;
                coverageFlags6[15] = true;
                newState.recognizers.add(gestureRecognizer2);
                coverageFlags6[16] = true;
                String key = entry2.getKey();
                List arrayList2;
                // Only tap_single_1, tap_single_2 and pan get chain targets; every other key gets
                // an empty list, and the loop below does nothing for it.
                switch (key) {
                    case "tap_single_1":
                        arrayList2 = ArrayUtils.listOf(new GestureRecognizer[]{
                                recognizers.get("tap_double_1"),
                                recognizers.get("long_press_1"),
                        });
                        break;
                    case "tap_single_2":
                        arrayList2 = ArrayUtils.listOf(new GestureRecognizer[]{
                                recognizers.get("tap_double_2"),
                                recognizers.get("long_press_2"),
                        });
                        break;
                    case "pan":
                        // Under this method's rules swipe_2 is absent whenever pan is present, so
                        // this lookup yields null.
                        arrayList2 = AppUtils.wrapInList(recognizers.get("swipe_2"));
                        break;
                    default:
                        arrayList2 = EmptyList.INSTANCE;
                        break;
                }
                // Chain each recognizer to the next one in the list, detaching it from any previous link
                GestureRecognizer parent = entry2.getValue();
                Iterator iterator = ListUtils.toArrayList(arrayList2).iterator();
                while (iterator.hasNext()) {
                    GestureRecognizer obj = (GestureRecognizer) iterator.next();
                    // Targets that were not requested are null and are skipped, so the chain jumps
                    // to the next present target.
                    if (obj == null) {
                        continue;
                    }
                    GestureRecognizer childRec = parent;
                    if (childRec != null) {
                        boolean[] coverageFlags8 = GestureRecognizer.coverageFlags();
                        // Removing the recognizer from its old parent's children first keeps it in
                        // at most one children list.
                        GestureRecognizer childParent = childRec.parent;
                        if (childParent != null) {
                            boolean[] coverageFlags9 = GestureRecognizer.coverageFlags();
                            coverageFlags9[79] = true;
                            childParent.children.remove(childRec);
                            coverageFlags9[80] = true;
                            coverageFlags8[37] = true;
                        } else {
                            coverageFlags8[38] = true;
                        }
                        childRec.parent = obj;
                        // The new parent knows the recognizers that wait for it to fail.
                        if (obj != null) {
                            obj.children.add(childRec);
                        }
                        coverageFlags8[39] = true;
                    }
                    // The target becomes the child for the next target in the list, which turns
                    // the list into a chain rather than a fan-out.
                    parent = obj;
                }
                arrayList.add(Unit.INSTANCE);
            }
            // The state is stored before the listener is attached, so the first event the listener
            // handles already sees the new recognizers.
            host.setState(newState);
            host.getView().setOnTouchListener(new GestureTouchListener(host));

        }
    }
}
