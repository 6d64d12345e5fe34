package app.helpers;

import kotlin.jvm.functions.Function1;

/**
 * The last sort keys of ItemSorter's chains, those that break ties: a file's tag or file fields
 * or a library track's fields; type selects the key.
 */
public final class KeySelector implements Function1 {
    public final int type;

    public KeySelector(int type) {
        this.type = type;
    }

    @Override
    public Object invoke(Object item) {
        switch (type) {
            case 2:
                return SortKeys.ofFile(item, SortKeys.FILE_NAME);
            case 3:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 4:
                return SortKeys.ofFile(item, SortKeys.TITLE);
            case 5:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 6:
                return SortKeys.ofTrack(item, SortKeys.ALBUM);
            case 7:
                return SortKeys.ofTrack(item, SortKeys.TITLE);
            case 8:
                return SortKeys.ofTrack(item, SortKeys.ALBUM);
            case 9:
                return SortKeys.ofFile(item, SortKeys.TRACK_NO);
            case 10:
                return SortKeys.ofFile(item, SortKeys.TRACK_NO);
            case 11:
                return SortKeys.ofFile(item, SortKeys.PATH);
            case 12:
                return SortKeys.ofFile(item, SortKeys.PATH);
            default:
                return SortKeys.ofFile(item, SortKeys.PATH);
        }
    }
}
