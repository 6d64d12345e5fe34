package selection;

import java.util.LinkedHashSet;
import java.util.Set;

/** The items picked in a multi-select list; ResourceEncoder.retainSelected keeps only these. */
public final class Selection {
    public final Set<Object> items = new LinkedHashSet<>();
}
