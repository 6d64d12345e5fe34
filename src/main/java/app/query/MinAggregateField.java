/*
 * AggregateField that applies the MIN function to the field it is given.
 */
package app.query;

public final class MinAggregateField extends AggregateField {
    public MinAggregateField(NamedField namedField) {
        super("MIN", namedField);
    }
}
