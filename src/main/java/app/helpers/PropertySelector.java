package app.helpers;

import kotlin.jvm.functions.Function1;

/**
 * Sort keys of ItemSorter that need no metadata map: a file's tag or file fields, a library
 * track's fields or a smart playlist's file; type selects the key.
 */
public final class PropertySelector implements Function1 {
    public final int type;

    public PropertySelector(int type) {
        this.type = type;
    }

    @Override
    public Object invoke(Object item) {
        switch (type) {
            case 0:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 1:
                return SortKeys.ofFile(item, SortKeys.EXTENSION);
            case 2:
                return SortKeys.ofFile(item, SortKeys.RATING);
            case 3:
                return SortKeys.ofFile(item, SortKeys.TITLE);
            case 4:
                return SortKeys.ofTrack(item, SortKeys.ALBUM);
            case 5:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 6:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 7:
                return SortKeys.ofFile(item, SortKeys.TITLE);
            case 8:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 9:
                return SortKeys.ofFile(item, SortKeys.PATH);
            default:
                return SortKeys.ofFile(item, SortKeys.PATH);
        }
    }
}
