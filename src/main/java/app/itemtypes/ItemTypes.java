package app.itemtypes;

/**
 * The kinds of rows a changelog list holds.
 */
public final class ItemTypes {
    public enum Type {
        Header,
        Row,
        More
    }

    private ItemTypes() {
    }
}
