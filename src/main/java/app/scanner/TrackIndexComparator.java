/*
 * Orders TrackItem objects by ascending index; Integer.compare avoids the overflow that
 * subtracting two indexes could cause.
 */
package app.scanner;

import java.util.Comparator;

import tracklist.TrackItem;

public final class TrackIndexComparator <T> implements Comparator {

    //
    // Public
    //

    @Override
    public final int compare(Object a, Object b) {
        return Integer.compare(((TrackItem)a).index, ((TrackItem)b).index);
    }


}
