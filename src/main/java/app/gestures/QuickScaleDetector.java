/*
 * Tracks a quick-scale gesture and turns two span measurements into a scale factor. The
 * constructor reads twice the platform touch slop and a span dimension. Depending on the app's
 * target SDK, it also switches on quick scaling and focus tracking. Enabling quick scale builds a
 * GestureDetector once, wired to QuickScaleGestureListener, which writes the double-tap position
 * into focusX and focusY and sets gestureState to 1. While gestureState is non-zero, isScaling is
 * true and getScaleFactor uses a damped, direction-aware formula; otherwise it returns the plain
 * span ratio. The fields are public because the listener writes them directly.
 */
package app.gestures;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import prirelor.gmmp.R;

public final class QuickScaleDetector {

    /**
     * Coverage probe flags, created on first use.
     */
    public static transient boolean[] flags;

    static {
        boolean[] $jacocoInit = $jacocoInit();
        // When the class is initialized, the Companion's two-entry flag array is created if
        // absent, and both entries are set.
        boolean[] companionFlags = Companion.flags;
        if (companionFlags == null) {
            companionFlags = new boolean[2];
            Companion.flags = companionFlags;
        }
        companionFlags[0] = true;
        companionFlags[1] = true;
        $jacocoInit[166] = true;
    }

    /**
     * Holds the coverage probe flags of the companion object.
     */
    public static final class Companion {
        public static transient boolean[] flags;
    }

    public final PinchRecognizer listener;
    public final Context context;

    /**
     * focusX and focusY hold the last double-tap position, written by QuickScaleGestureListener.
     */
    public float focusY;
    public float focusX;
    public boolean enabled;

    public final int spanDimension;
    /**
     * Twice the platform's scaled touch slop, fixed at construction.
     */
    public final int touchSlop;

    public float previousSpan;
    public float currentSpan;
    public float minSpan;

    public boolean inProgress;

    public GestureDetector gestureDetector;
    public boolean quickScaling;
    public boolean hasFocusTracking;

    /**
     * Zero means idle, and any other value makes isScaling true. A double tap sets it to 1.
     */
    public int gestureState = 0;

    public final Handler handler;

    public QuickScaleDetector(@NonNull Context context, @NonNull PinchRecognizer listener, @Nullable Handler handler) {
        boolean[] $jacocoInit = $jacocoInit();
        $jacocoInit[150] = true;
        this.context = context;
        this.listener = listener;
        this.handler = handler;
        $jacocoInit[151] = true;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        $jacocoInit[152] = true;
        Resources resources = context.getResources();
        $jacocoInit[153] = true;
        this.spanDimension = resources.getDimensionPixelSize(R.dimen.quick_scale_span);
        $jacocoInit[154] = true;
        int sdk = context.getApplicationInfo().targetSdkVersion;
        // Quick scale is switched on only for a target SDK of 19 or higher. Older targets keep
        // enabled false and get no GestureDetector.
        if (sdk <= 18) {
            $jacocoInit[155] = true;
        } else {
            $jacocoInit[156] = true;
            setQuickScaleEnabled(true);
            $jacocoInit[157] = true;
        }
        // Focus tracking is turned on only for a target SDK of 23 or higher.
        if (sdk <= 22) {
            $jacocoInit[158] = true;
        } else {
            this.hasFocusTracking = true;
            $jacocoInit[159] = true;
        }
        $jacocoInit[160] = true;
    }

    /**
     * Creates the shared 173-entry flag array on the first call and returns the same array
     * afterwards, including to QuickScaleGestureListener.
     */
    public static boolean[] $jacocoInit() {
        boolean[] $jacocoData = flags;
        if ($jacocoData == null) {
            $jacocoData = new boolean[173];
            flags = $jacocoData;
        }
        return $jacocoData;
    }

    public final float getScaleFactor() {
        boolean[] $jacocoInit = $jacocoInit();
        boolean scaling = isScaling();
        float factor = 1.0f;
        if (scaling) {
            boolean quickScaling = this.quickScaling;
            // in quick-scale mode a shrinking span scales up, otherwise a growing one does
            int scaleUp;
            direction:
            {
                if (!quickScaling) {
                    $jacocoInit[31] = true;
                } else {
                    if (this.currentSpan < this.previousSpan) {
                        $jacocoInit[32] = true;
                        $jacocoInit[37] = true;
                        scaleUp = 1;
                        break direction;
                    }
                    $jacocoInit[33] = true;
                }
                if (quickScaling) {
                    $jacocoInit[34] = true;
                    $jacocoInit[38] = true;
                    scaleUp = 0;
                } else if (this.currentSpan > this.previousSpan) {
                    $jacocoInit[36] = true;
                    $jacocoInit[37] = true;
                    scaleUp = 1;
                } else {
                    $jacocoInit[35] = true;
                    $jacocoInit[38] = true;
                    scaleUp = 0;
                }
            }
            $jacocoInit[39] = true;
            // Halving damps the change. With previousSpan 200 and currentSpan 100, the ratio is
            // 0.5 and spanDiff is 0.25. That gives 1.25 when quick scaling, where a shrinking span
            // scales up, and 0.75 otherwise.
            float spanDiff = Math.abs(1.0f - this.currentSpan / this.previousSpan) * 0.5f;
            // spanDiff is computed before this check, so a zero span gives an infinite or NaN diff
            // that is never used, and the factor stays 1.
            if (this.previousSpan <= 0.0f) {
                $jacocoInit[40] = true;
            } else if (scaleUp != 0) {
                factor = 1.0f + spanDiff;
                $jacocoInit[41] = true;
            } else {
                factor = 1.0f - spanDiff;
                $jacocoInit[42] = true;
            }
            $jacocoInit[43] = true;
            return factor;
        }
        // Outside a gesture the factor is the raw ratio, so 150 over 100 gives 1.5. A non-positive
        // previousSpan gives 1.
        float previousSpan = this.previousSpan;
        if (previousSpan > 0.0f) {
            factor = this.currentSpan / previousSpan;
            $jacocoInit[44] = true;
        } else {
            $jacocoInit[45] = true;
        }
        $jacocoInit[46] = true;
        return factor;
    }

    public final boolean isScaling() {
        boolean z;
        boolean[] $jacocoInit = $jacocoInit();
        if (this.gestureState != 0) {
            $jacocoInit[147] = true;
            z = true;
        } else {
            $jacocoInit[148] = true;
            z = false;
        }
        $jacocoInit[149] = true;
        return z;
    }

    public final void setQuickScaleEnabled(boolean value) {
        boolean[] $jacocoInit = $jacocoInit();
        this.enabled = value;
        // Disabling only clears the flag. An existing detector is kept and reused when quick scale
        // is enabled again.
        if (!value) {
            $jacocoInit[7] = true;
        } else if (this.gestureDetector != null) {
            $jacocoInit[8] = true;
        } else {
            $jacocoInit[9] = true;
            QuickScaleGestureListener gestureListener = new QuickScaleGestureListener(this);
            $jacocoInit[10] = true;
            // With a null handler, GestureDetector creates its own handler on the calling thread,
            // which then needs a Looper.
            this.gestureDetector = new GestureDetector(this.context, gestureListener, this.handler);
            $jacocoInit[11] = true;
        }
        $jacocoInit[12] = true;
    }
}
