/*
 * Holds a mutable counter starting at zero and a fixed limit copied from
 * LayoutLimits.DEFAULT_LIMIT.
 */
package changelog;

import layout.LayoutLimits;

public final class LayoutDefaults {

    public int count = 0;
    public final int limit = LayoutLimits.DEFAULT_LIMIT;
}
