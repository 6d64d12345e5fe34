package adutil;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** Whether both are null or both hold the same JSON text. */
    public static boolean jsonEquals(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }
}
