/*
 * Callback contract with two parameterless hooks that every implementer must provide.
 */
package app.callback2;

public interface Listener {
    void onReady();
    void onFinish();
}
