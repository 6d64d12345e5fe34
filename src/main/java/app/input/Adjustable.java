/*
 * Single-method contract for anything that receives a float adjustment amount.
 */
package app.input;

public interface Adjustable {
    void adjust(float f);
}
