package ads;

import java.util.HashMap;
import java.util.Map;

/**
 * What an ad event is reported with: the verification vendors by key.
 */
public final class AdContext {
    public final Map<String, VendorProvider> vendors = new HashMap<>();
}
