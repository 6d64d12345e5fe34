package prirelor.gmmp.loaders;

/**
 * What a library loader loads: the section type (0 genres, 1 artists, 2 albums, 3 songs), the
 * item it is narrowed to (getId, -1 for all) and that item's type, for songs a filter, and the
 * id of the loader that loads it.
 */
public class LibraryLoaderInfo {
    public static final int TYPE_GENRES = 0;
    public static final int TYPE_ARTISTS = 1;
    public static final int TYPE_ALBUMS = 2;
    public static final int TYPE_SONGS = 3;

    private final int loaderId;
    private final int type;
    private final long parentId;
    private final int parentType;
    private final int filter;

    public LibraryLoaderInfo(int loaderId, int type) {
        this(loaderId, type, -1L, -1, 0);
    }

    /**
     * Items of the type belonging to the parent item (of parentType).
     */
    public LibraryLoaderInfo(int loaderId, int type, long parentId, int parentType, int filter) {
        this.loaderId = loaderId;
        this.type = type;
        this.parentId = parentId;
        this.parentType = parentType;
        this.filter = filter;
    }

    public int getLoaderId() {
        return loaderId;
    }

    /**
     * The item the section belongs to (an album for its songs), -1 for a whole section.
     */
    public long getId() {
        return parentId;
    }

    public int getType() {
        return type;
    }

    public long getParentId() {
        return parentId;
    }

    public int getParentType() {
        return parentType;
    }

    public int getFilter() {
        return filter;
    }
}
