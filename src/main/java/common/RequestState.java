package common;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of one ad-signal collection: the signals gathered so far by name, or the error that
 * stopped it (null while none).
 */
public final class RequestState {
    public final Map<String, String> signals = new HashMap<>();
    public String error;
}
