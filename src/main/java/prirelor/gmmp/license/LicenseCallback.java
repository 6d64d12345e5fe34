package prirelor.gmmp.license;

/**
 * Told the result of a licence check: whether it is licensed, the checker's flags and its
 * response code.
 */
public interface LicenseCallback {
    void onResult(boolean licensed, int flags, int responseCode);
}
