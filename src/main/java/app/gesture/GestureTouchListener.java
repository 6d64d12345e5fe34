/*
 * Touch listener that feeds each motion event to every recognizer in the host's current state and
 * reports whether any of them used it.
 */
package app.gesture;

import android.view.MotionEvent;
import android.view.View;

import app.gestures.GestureRecognizer;
import app.gestures.GestureState;

import java.util.Iterator;

public final class GestureTouchListener implements View.OnTouchListener {
    public final Object host;

    public GestureTouchListener(GestureHost gestureHost) {
        this.host = gestureHost;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        GestureState state = ((GestureHost) host).getState();
        boolean[] $jacocoData = GestureState.coverageFlags();
        boolean consumed = false;
        // When the state is disabled, the event goes to no recognizer and is reported as not
        // consumed.
        if (!state.enabled) {
            $jacocoData[28] = true;
            return false;
        }
        $jacocoData[29] = true;
        Iterator<GestureRecognizer> iterator = state.recognizers.iterator();
        $jacocoData[30] = true;
        while (iterator.hasNext()) {
            GestureRecognizer recognizer = iterator.next();
            $jacocoData[31] = true;
            // Using |= instead of a short-circuit test lets every recognizer see the event even
            // after an earlier one has consumed it; the result is true if any one returned true.
            consumed |= recognizer.onTouchEvent(motionEvent);
            $jacocoData[32] = true;
        }
        $jacocoData[33] = true;
        return consumed;

    }
}
