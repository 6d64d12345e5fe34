/*
 * Immutable pair of ints, stored as width and then height, in constructor order.
 */
package app.event;

public final class IntPair {
    public final int width ;
    public final int height;
    public IntPair(int w, int h) { width=w; height=h;}
}
