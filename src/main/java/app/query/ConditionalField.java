/*
 * Abstract NamedField that stores the parts of a conditional column and hands them out through
 * getters. It builds no query text itself, and its own column name is the alias's name.
 */
package app.query;

/**
 * Conditional field
 *
 * CASE WHEN (conditionalField) oper value THEN ifTrue ELSE ifFalse END AS alias
 *
 */
public abstract class ConditionalField implements NamedField {
    private final NamedField conditionalField;
    private final String oper;
    /**
     * value, ifTrue and ifFalse are untyped. VariousArtistsField passes the number 1, the string
     * Various and the NamedField ArtistColumn.ARTIST.
     */
    private final Object value;
    private final Object ifTrue;
    private final Object ifFalse;
    private final NamedField alias;
    private final String fname;

    public ConditionalField(NamedField conditionalField, String oper, Object value, Object ifTrue, Object ifFalse, NamedField alias) {
        this.conditionalField = conditionalField;
        this.oper = oper;
        this.value = value;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
        this.alias = alias;
        // Read once here, so a null alias throws during construction.
        this.fname = this.alias.getFname();
    }

    public final NamedField getAlias() {
        return this.alias;
    }

    public final NamedField getConditionalField() {
        return this.conditionalField;
    }

    /**
     * Unlike the other getters this one is not final, so subclasses may override it.
     */
    @Override
    public String getFname() {
        return this.fname;
    }

    public final Object getIfFalse() {
        return this.ifFalse;
    }

    public final Object getIfTrue() {
        return this.ifTrue;
    }

    public final String getOper() {
        return this.oper;
    }

    public final Object getValue() {
        return this.value;
    }
}
