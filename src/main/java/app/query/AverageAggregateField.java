/*
 * AggregateField that applies the AVG function to the field it is given.
 */
package app.query;

public final class AverageAggregateField extends AggregateField {
    public AverageAggregateField(NamedField namedField) {
        super("AVG", namedField);
    }
}
