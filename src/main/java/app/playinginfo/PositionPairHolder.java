/*
 * Holds a lazily resolved position preference and three position ints, and getPositionPair
 * snapshots the stored preference and the pending value together.
 */
package app.playinginfo;

import app.player.PreferenceSupplier;
import app.support.CommonUtils;
import app.util6.Pair2;
import app.util6.SynchronizedLazyImpl;

import optional.Preference2;

public final class PositionPairHolder {
    /**
     * Resolved once, on the first getValue, and shared by both getters.
     */
    public final SynchronizedLazyImpl lazyValue = CommonUtils.newLazyState(new PreferenceSupplier(2));
    public int last;
    public int pending;
    public int current;

    /** The lazily resolved preference that holds the queue position. */
    public final Preference2 getPreference() {
        return (Preference2) this.lazyValue.getValue();
    }

    /**
     * Copies pending into current and the stored preference value into last, then returns (stored,
     * current); for example, stored 4 and pending 7 give (4, 7).
     */
    public final Pair2<Integer,Integer> getPositionPair() {
        this.current = this.pending;
        int value = ((Number) ((Preference2) this.lazyValue.getValue()).getValue()).intValue();
        this.last = value;
        return new Pair2<Integer,Integer>(Integer.valueOf(value), Integer.valueOf(this.current));
    }
}
