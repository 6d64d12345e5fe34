/*
 * Pairs a fixed row id and label with a mutable position, which starts at zero.
 */
package app.records;

public final class IdLabelEntry {
  public final long rowId;
  public final String label;
  public long position;

  public IdLabelEntry(long rowId, String label) {
    this.rowId = rowId;
    this.label = label;
  }
}
