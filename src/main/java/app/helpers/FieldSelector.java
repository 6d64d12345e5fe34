package app.helpers;

import kotlin.jvm.functions.Function1;

/**
 * Sort keys of ItemSorter that need no metadata map: a file's tag or file fields, a library
 * track's fields or a smart playlist's file; type selects the key.
 */
public final class FieldSelector implements Function1 {
    public final int type;

    public FieldSelector(int type) {
        this.type = type;
    }

    @Override
    public Object invoke(Object item) {
        switch (type) {
            case 1:
                return SortKeys.ofFile(item, SortKeys.LAST_MODIFIED);
            case 2:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 3:
                return SortKeys.ofFile(item, SortKeys.RATING);
            case 4:
                return SortKeys.ofTrack(item, SortKeys.TRACK_NO);
            case 5:
                return SortKeys.ofTrack(item, SortKeys.TITLE);
            case 6:
                return SortKeys.ofFile(item, SortKeys.SIZE);
            case 7:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 8:
                return SortKeys.ofFile(item, SortKeys.TRACK_NO);
            case 9:
                return SortKeys.smartPlaylistModified(item);
            default:
                return SortKeys.ofFile(item, SortKeys.PATH);
        }
    }
}
