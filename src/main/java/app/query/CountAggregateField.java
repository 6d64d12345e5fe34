/*
 * AggregateField that applies the COUNT function to the field it is given.
 */
package app.query;

public final class CountAggregateField extends AggregateField {
    public CountAggregateField(NamedField conditionalField) {
        super("COUNT", conditionalField);
    }
}
