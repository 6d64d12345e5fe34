package app.callback3;

import android.view.View;

/**
 * A view that takes part in a shared-element transition and its transition name.
 */
public final class SharedElementPair {
    public final View first;

    public final String second;

    public SharedElementPair(View first, String second) {
        this.first = first;
        this.second = second;
    }

    public View getView() {
        return first;
    }

    public String getTransitionName() {
        return second;
    }

    /** The transition name (a BackstackStore keeps one entry per name and one per view). */
    public String getName() {
        return second;
    }

    public String getId() {
        return second;
    }

    public View getDestination() {
        return first;
    }
}
