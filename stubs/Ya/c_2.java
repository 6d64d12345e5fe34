// Stands for Ya.c_2, a shrunk class that MultiCaseCallback kind 2 names (its library is not identified; no caller builds kind 2).
package Ya;

/** An object told of an error's end through g(value); kind 2 passes null. The work behind g is not known, so it stays abstract. */
public abstract class c_2 {
    public abstract void g(Object value);

    /** The value kind 2 carries beside it; only null-checked. */
    public static class a_2 {
    }
}
