package app.records;

/**
 * Receives the coverage records of a dump one class at a time.
 */
public interface Merger {
    void merge(Record record);
}
