/*
 * An ArrayList that also carries a public, mutable title string.
 */
package changelog;

import java.util.ArrayList;

public final class ChangeLogList<T> extends ArrayList<T> {
    public String title;

}
