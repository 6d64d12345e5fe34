package ads;

/**
 * A verification vendor's script source.
 */
public interface VendorProvider {
    String getScript();
}
