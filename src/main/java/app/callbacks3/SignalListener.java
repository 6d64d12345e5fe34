package app.callbacks3;

/**
 * Told once the ad signals of a collection are ready (as one JSON text, "" when there are none),
 * or why the collection failed.
 */
public interface SignalListener {
    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String error);
}
