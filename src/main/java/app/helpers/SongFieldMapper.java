/*
 * Turns a list of FullTrack objects into a Kotlin Grouping keyed by a field that sortOrder picks,
 * with no override field checked first. The keys are album, artist, bitrate, title, track number,
 * a duration bucket, the added, last-played or modified year, or half the rating. Orders with no
 * key field, and unknown orders, give the empty string, so those tracks share one group.
 */
package app.helpers;

import android.text.format.DateFormat;

import app.media.FullTrack;

import static app.util.AppUtils.formatDuration;
import static app.util.DeviceUtilKt.capitalizeFirst;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.Grouping;

public final class SongFieldMapper implements Grouping<FullTrack, String> {
    public final List items;
    public final int sortOrder;

    public SongFieldMapper(List list, int sortOrder) {
        this.sortOrder = sortOrder;
        this.items = list;
    }

    @Override
    public final Iterator<FullTrack> sourceIterator() {
        return this.items.iterator();
    }

    @Override
    public final String keyOf(FullTrack obj) {
        FullTrack fullTrack = obj;
        switch (this.sortOrder) {
            case 0:
                return capitalizeFirst(fullTrack.album);
            // Orders 1, 17 and 11 (below) all key by artist, and 2 and 16 both key by bitrate.
            case 1:
            case 17:
                return capitalizeFirst(fullTrack.artist);
            case 2:
            case 16:
                return String.valueOf(fullTrack.bitrate);
            case 3:
                return capitalizeFirst(fullTrack.name);
            case 4:
                return String.valueOf(fullTrack.trackNo);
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
                // Durations fall into steps of 15 before formatting: 44 gives 30, and 45 gives 45.
                return formatDuration((fullTrack.duration / 15) * 15);
            case 11:
                return capitalizeFirst(fullTrack.artist);
            case 12:
                // Every date order keys by the four-digit year, so a date in 2020 gives "2020".
                return DateFormat.format("yyyy", fullTrack.addedDate).toString();
            case 22:
                return String.valueOf(fullTrack.rating / 2);
            case 25:
                return DateFormat.format("yyyy", fullTrack.lastPlayed).toString();
            case 31:
                return DateFormat.format("yyyy", fullTrack.modifiedDate).toString();
            default:
                return "";
        }
    }
}
