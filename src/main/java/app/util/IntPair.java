/*
 * Pair of Integer values with value equality; the int constructor leaves both fields null, and
 * equals and hashCode need them set.
 */
package app.util;

public final class IntPair<A, B> {
    public Integer first;
    public Integer second;

    public IntPair() {
        // Throwing null raises a NullPointerException, so this constructor never yields an object.
        throw null;
    }

    public IntPair(Integer first, Integer second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof IntPair) && this.first.equals(((IntPair) obj).first) && this.second.equals(((IntPair) obj).second);
    }

    @Override
    public final int hashCode() {
        // (1, 2) hashes to 2 + 31 = 33, while (2, 1) gives 1 + 62 = 63.
        return this.second.hashCode() + (this.first.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "MutablePair(first=" + this.first + ", second=" + this.second + ")";
    }

    public IntPair(int i) {
    }
}
