package span;

/**
 * A link row that MultiCaseCallback kind 5 hands to TrackLinkDao2's insert adapter. The callers read none of its
 * fields, and no table for it is known.
 */
public final class SpanRecord {
}
