package app.query;

public final class MaxAggregateField extends AggregateField {
    public MaxAggregateField(NamedField namedField) {
        // MAX over the given field, as MinAggregateField does MIN.
        super("MAX", namedField);
    }
}
