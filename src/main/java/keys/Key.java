package keys;

import app.compat.MiscUtilsKt;

/** Setting keys that depend on the kind of device. */
public final class Key {
    /** The key of this device kind: on tablets (split screens) the name gets "_split". */
    public static String createSplitScreenKey(String name) {
        return MiscUtilsKt.withSplitSuffix(name);
    }

    private Key() {
    }
}
