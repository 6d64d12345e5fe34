package prirelor.gmmp.adapter;

/**
 * A view of the quick navigation: its id ("-1" now playing) and its (renamable) name.
 */
public class QuickNavItem {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
