package app.writer;

/** A store that hands what it holds to another target. */
public interface WriteTarget {
    void accept(WriteTarget target);
}
