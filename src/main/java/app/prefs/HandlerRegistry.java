package app.prefs;

import app.scanner.ScannerStarter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers that settings objects hand their requests to, by name. ScanSettings.sendScanRequest
 * sends its scan intent to the ScanRequestHandler kept under "scanner": the program's own scanner
 * (ScannerStarter, which binds ScannerService) unless another handler is put in its place.
 */
public final class HandlerRegistry {
    public static final Map<String, Object> handlers = new ConcurrentHashMap<>();

    static {
        handlers.put("scanner", ScannerStarter.INSTANCE);
    }

    private HandlerRegistry() {
    }
}
