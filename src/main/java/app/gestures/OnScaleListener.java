package app.gestures;

/**
 * The interface useful for managing scale events
 */
public interface OnScaleListener {
    /**
     * Called during a scale gesture with the recognizer that reported it.
     */
    void onScale(GestureRecognizer detector);
}
