/*
 * AggregateField that applies the SUM function to the field it is given.
 */
package app.query;

public final class SumAggregateField extends AggregateField {
    public SumAggregateField(NamedField namedField) {
        super("SUM", namedField);
    }
}
