package holders;

/** Holds a navigation page to be shown later. */
public final class PageHolder {
    public Object page;

    public PageHolder(Object page) {
        this.page = page;
    }
}
