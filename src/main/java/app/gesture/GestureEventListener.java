package app.gesture;

import app.gestures.GestureRecognizer;

/**
 * Receives every gesture a host's recognizers report; the recognizer tells which gesture it was
 * (its class and definition key) and its state.
 */
public interface GestureEventListener {
    void onGestureRecognized(GestureRecognizer gesture);
}
