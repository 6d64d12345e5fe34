/*
 * Holds the parts of a conditional value: a field tested with an operator against a value, results
 * for the true and false cases, and an alias field whose name is reported as this field's name.
 * All parts are fixed at construction and only exposed through getters, never evaluated.
 */
package prirelor.gmmp.data.query.field;

import n8.QueryField;

public abstract class QueryConditionalField implements QueryField {

    private final QueryField conditionalField;
    private final String oper;
    private final Object value;
    private final Object ifTrue;
    private final Object ifFalse;

    private final QueryField alias;
    private final String fname;

    public QueryConditionalField(QueryField conditionalField, String oper, Object value,
            Object ifTrue, Object ifFalse, QueryField alias) {

        this.conditionalField = conditionalField;
        this.oper = oper;
        this.value = value;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
        this.alias = alias;

        // Only alias is dereferenced during construction, so it must be non-null.
        this.fname = alias.getFname();
    }

    @Override
    public String getFname() { return this.fname; }

    public final QueryField getAlias() { return this.alias; }

    public final QueryField getConditionalField() { return this.conditionalField; }

    public final Object getIfFalse() { return this.ifFalse; }

    public final Object getIfTrue() { return this.ifTrue; }

    public final String getOper() { return this.oper; }

    public final Object getValue() { return this.value; }
}
