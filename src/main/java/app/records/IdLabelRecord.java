/*
 * Same shape as IdLabelEntry: a fixed row id and label plus a mutable position that starts at
 * zero.
 */
package app.records;

public final class IdLabelRecord {
  public final long rowId;
  public final String label;
  public long position;

  public IdLabelRecord(long rowId, String label) {
    this.rowId = rowId;
    this.label = label;
  }
}
