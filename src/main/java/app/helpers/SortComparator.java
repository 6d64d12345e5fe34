/*
 * Orders objects by one key chosen by mode: a File's name for 0, a Playlist's description for 1,
 * and for any other mode the Date in a Pair's second slot. For the Date mode the operands are
 * swapped, which reverses the order. The two keys are compared with compareNullable.
 */
package app.helpers;

import app.compat.MiscUtilsKt;
import app.media.Playlist;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import kotlin.Pair;

public final class SortComparator implements Comparator
{
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        int i = this.mode;
        Comparable comparable = null;
        Comparable comparable2 = null;
        switch (i) {
            case 0:
                comparable2 = (Comparable) ((File) o1).getName();
                break;
            case 1:
                comparable2 = ((Playlist) o1).description;
                break;
            default:
                comparable2 = (Date) ((Pair) o2).getSecond();
                break;
        }
        switch (i) {
            case 0:
                comparable = (Comparable) ((File) o2).getName();
                break;
            case 1:
                comparable = ((Playlist) o2).description;
                break;
            default:
                comparable = (Date) ((Pair) o1).getSecond();
                break;
        }
        return MiscUtilsKt.compareNullable(comparable2, comparable);
    }
}
