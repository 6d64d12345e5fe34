/*
 * An untyped Grouping over Track2 items. A non-null genre is the key; otherwise sortOrder picks a
 * field to key by. Unlike the other mappers its fields are mutable: items can be set after the
 * no-argument constructor, and sortOrder can be moved forward with the synchronized increment.
 */
package app.helpers;

import android.text.format.DateFormat;

import app.media.Track2;

import static app.util.AppUtils.formatDuration;
import static app.util.DeviceUtilKt.capitalizeFirst;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.Grouping;

public final class GenericFieldMapper implements Grouping {
    /**
     * Untyped and mutable. Iterating needs items to hold a List, so after the no-argument constructor
     * it must be set before iteration.
     */
    public Object items;
    /**
     * Set to 0 by the no-argument constructor, and 0 keys by album.
     */
    public int sortOrder;

    public GenericFieldMapper() {
        this.sortOrder = 0;
    }

    @Override
    public Iterator sourceIterator() {
        return ((List) this.items).iterator();
    }

    @Override
    public String keyOf(Object obj) {
        // An element that is not a Track2 throws ClassCastException.
        Track2 track2 = (Track2) obj;
        String str = track2.genre;
        // A non-null genre overrides every sort order.
        if (str != null) {
            return capitalizeFirst(str);
        }
        int order = this.sortOrder;
        // Order 0 keys by album. Order 1, and orders 11 and 17 through the break in the switch,
        // reach the artist key after the switch.
        if (order != 0) {
            if (order != 1) {
                switch (order) {
                    case 2:
                        // Orders 2 and 16 (below) both key by bitrate.
                        return String.valueOf(track2.bitrate);
                    case 3:
                        return capitalizeFirst(track2.name);
                    case 4:
                        return String.valueOf(track2.trackNo);
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 13:
                    case 14:
                    case 15:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 32:
                        return "";
                    case 6:
                        // Durations are grouped in steps of 15
                        return formatDuration((track2.duration / 15) * 15);
                    case 11:
                    case 17:
                        break;
                    case 12:
                        return DateFormat.format("yyyy", track2.dateAdded).toString();
                    case 16:
                        return String.valueOf(track2.bitrate);
                    case 22:
                        return String.valueOf(track2.rating / 2);
                    case 25:
                        return DateFormat.format("yyyy", track2.lastPlayed).toString();
                    case 31:
                        return DateFormat.format("yyyy", track2.dateModified).toString();
                    default:
                        return "";
                }
            }
            return capitalizeFirst(track2.artist);
        }
        return capitalizeFirst(track2.album);
    }

    /**
     * Moves to the next order, so later keyOf calls key by a different field. keyOf reads
     * sortOrder without taking this lock.
     */
    public synchronized void increment() {
        this.sortOrder++;
    }

    /**
     * Stores the list reference and the order as given, the same way the typed mappers do.
     */
    public GenericFieldMapper(List list, int sortOrder) {
        this.items = list;
        this.sortOrder = sortOrder;
    }
}
