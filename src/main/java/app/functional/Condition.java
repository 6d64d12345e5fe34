package app.functional;

/** A test on one value. */
public interface Condition {
    boolean test(Object value);
}
