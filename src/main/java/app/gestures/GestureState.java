package app.gestures;

import java.util.ArrayList;

/**
 * The gesture recognizers installed on one view (GestureHost.GestureHostUtil.configureGestures
 * builds them) and whether they get touch events at all. GestureTouchListener hands every event
 * to each recognizer in this order while the state is enabled.
 */
public final class GestureState {
    private static final boolean[] PROBES = new boolean[64];

    /** The recognizers, in the order they were configured. */
    public final ArrayList<GestureRecognizer> recognizers = new ArrayList<>();

    /** While false, touch events are left to the view itself. */
    public boolean enabled = true;

    /**
     * The coverage probes that the instrumented gesture code sets; nothing reads them. One shared
     * array, large enough for every probe index that code uses.
     */
    public static boolean[] coverageFlags() {
        return PROBES;
    }
}
