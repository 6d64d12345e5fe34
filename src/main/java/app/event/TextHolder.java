/*
 * Abstract base class with one public, mutable String field, text, which starts as null.
 */
package app.event;

public abstract class TextHolder {
    public String text ;
}
