/*
 * RANDOM aggregate with no real argument; it passes a BlankField and false to AggregateField.
 */
package app.query;

public final class RandomAggregateField extends AggregateField {
    public RandomAggregateField() {
        super("RANDOM", new BlankField(), false);
    }
}
