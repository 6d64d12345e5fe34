/*
 * Declares start, end and length getters; subclasses supply all three.
 */
package timing;

public abstract class DurationSource {
    public abstract long getStart();

    public abstract long getEnd();

    public abstract long getLength();
}
