/*
 * Receives gesture callbacks for a QuickScaleDetector. On a double tap it records the tap position
 * as the detector's focus and marks a scale gesture as started.
 */
package app.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class QuickScaleGestureListener extends GestureDetector.SimpleOnGestureListener {

    public static transient boolean[] flags;
    /**
     * The detector whose public focus and state fields this listener writes.
     */
    public final QuickScaleDetector detector;

    private static boolean[] $jacocoInit() {
        boolean[] $jacocoData = flags;
        if ($jacocoData == null) {
            $jacocoData = new boolean[6];
            flags = $jacocoData;
        }
        return $jacocoData;
    }

    public QuickScaleGestureListener(QuickScaleDetector detector) {
        boolean[] $jacocoInit = $jacocoInit();
        this.detector = detector;
        $jacocoInit[4] = true;
        $jacocoInit[5] = true;
    }

    /**
     * A double tap anchors the scale gesture at the tap position.
     */
    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        boolean[] $jacocoInit = $jacocoInit();
        $jacocoInit[0] = true;
        float x = e.getX();
        boolean[] $jacocoInit2 = QuickScaleDetector.$jacocoInit();
        this.detector.focusX = x;
        $jacocoInit2[168] = true;
        $jacocoInit[1] = true;
        float y = e.getY();
        boolean[] $jacocoInit3 = QuickScaleDetector.$jacocoInit();
        this.detector.focusY = y;
        $jacocoInit3[170] = true;
        $jacocoInit[2] = true;
        boolean[] $jacocoInit4 = QuickScaleDetector.$jacocoInit();
        // A state of 1 makes isScaling true, which switches getScaleFactor to its direction-aware
        // formula.
        this.detector.gestureState = 1;
        $jacocoInit4[172] = true;
        $jacocoInit[3] = true;
        // Returning true reports the double tap as handled.
        return true;
    }
}
