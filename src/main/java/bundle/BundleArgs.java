package bundle;

/** The arguments a preferences store is made with: the name of its file. */
public class BundleArgs {
    public final String name;

    public BundleArgs(String name) {
        this.name = name;
    }
}
