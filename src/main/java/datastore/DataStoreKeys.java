package datastore;

import java.util.LinkedHashSet;
import java.util.Set;

/** Key sets of a preferences migration. */
public final class DataStoreKeys {
    /** Stands for every key of the old preferences (compared by identity). */
    public static final Set<String> ALL_KEYS = new LinkedHashSet<>();

    private DataStoreKeys() {
    }
}
