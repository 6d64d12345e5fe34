/*
 * Wraps another query field in a named function, carrying the function name, the wrapped field and
 * an aggregate flag, and reports the wrapped field's name as its own. The name is captured once at
 * construction. Equality and hashing use the same three values.
 */
package prirelor.gmmp.data.query.field;

import n8.QueryField;

import vg.e;

public abstract class FunctionQueryField implements QueryField {

    private final String function;
    private final QueryField field;
    private final boolean isAggregate;

    private final String fname;

    public FunctionQueryField(String function, QueryField field, boolean isAggregate) {
        this.function = function;
        this.field = field;
        this.isAggregate = isAggregate;

        // The wrapped field is dereferenced here, so a null field throws NullPointerException
        // during construction.
        this.fname = field.getFname();
    }

    // Default-argument constructor: isAggregate falls back to true when its mask bit is set
    public FunctionQueryField(String function, QueryField field, boolean isAggregate, int defaultsMask, e marker) {
        // Bit value 4 of the mask forces the flag to true: mask 4 with isAggregate false gives
        // true, while mask 3 keeps the passed false.
        this(function, field, (defaultsMask & 4) != 0 ? true : isAggregate);
    }

    @Override
    public String getFname() { return this.fname; }

    public final QueryField getField() { return this.field; }

    public final String getFunction() { return this.function; }

    public final boolean isAggregate() { return this.isAggregate; }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;

        if (other instanceof FunctionQueryField) {

            FunctionQueryField otherField = ((FunctionQueryField)other);

            if (!g5.e.g(this.function, otherField.function)) {
                return false;
            }
            if (!g5.e.g(this.field, otherField.field)) {
                return false;
            }
            if (this.isAggregate != otherField.isAggregate) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.function.hashCode() * 31;
        // Combines function, field and flag with the usual multiplier 31, using Boolean's
        // 1231/1237 codes for the flag; a null function or field throws here.
        return (this.field.hashCode() + result) * 31 + (this.isAggregate ? 1231 : 1237);
    }
}
