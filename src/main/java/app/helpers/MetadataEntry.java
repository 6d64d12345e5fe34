package app.helpers;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Sort keys of ItemSorter that read a file's library track from the metadata map (path to
 * track); type selects the key. A file the library does not know gives null.
 */
public final class MetadataEntry implements Function1 {
    private final Map metadata;
    public final int type;

    public MetadataEntry(Map metadata, int type) {
        this.metadata = metadata;
        this.type = type;
    }

    @Override
    public Object invoke(Object item) {
        switch (type) {
            case 0:
                return SortKeys.ofMetadata(metadata, item, SortKeys.TITLE);
            case 1:
                return SortKeys.ofMetadata(metadata, item, SortKeys.ARTIST);
            case 2:
                return SortKeys.ofMetadata(metadata, item, SortKeys.RATING);
            default:
                return SortKeys.ofMetadata(metadata, item, SortKeys.PATH);
        }
    }
}
