/*
 * Holds one cue sheet entry and turns it into a Chapter through the PayloadProvider method. Title,
 * numbers and path come from the constructor, genres starts empty, and id, duration and bitrate
 * are set later through the public fields.
 */
package data.model;

import provider.PayloadProvider;

import app.media.Chapter;
import app.media.Playable;

import kotlin.text.StringsKt;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

import java.util.Date;
import java.util.List;

public final class CueSheetItem implements PayloadProvider {

    public long id;

    public final String title;

    public final int discNumber;

    public final int trackNo;

    public final int year;

    public long durationMillis;

    public int bitrate;

    public String path;
    public Object genres;

    public CueSheetItem(String str, int i, int i2, int i3, String str2, Date date, Date date2) {
        this.title = str;
        this.trackNo = i;
        this.discNumber = i2;
        this.year = i3;
        this.path = str2;
        this.genres = EmptyList.INSTANCE;
    }

    @Override // provider.PayloadProvider
    public final Playable getPayload() {
        long durationMillis = this.durationMillis;
        Chapter chapter = new Chapter();
        chapter.id = this.id;
        // The cast keeps only the low 32 bits, so a duration beyond Integer.MAX_VALUE milliseconds
        // (about 24.8 days) wraps.
        chapter.duration = (int) durationMillis;
        // The placeholder name, track number and path are overwritten below with the item's own
        // values.
        chapter.name = "";
        chapter.trackNo = -1;
        chapter.path = "";
        int discNumber = chapter.discNumber = this.discNumber;
        // genres must hold a List, or the cast throws ClassCastException.
        chapter.genres = CollectionsKt.toList((List) this.genres);
        chapter.bitrate = this.bitrate;
        chapter.discNumber = discNumber;
        chapter.name = this.title;
        chapter.year = this.year;
        chapter.trackNo = this.trackNo;
        String path = this.path;
        // Cue sheet entries carry a "/CUE|" prefix that is stripped from the path
        chapter.path = StringsKt.startsWith(path, "/CUE|", false) ? path.substring(5) : path;
        return chapter;
    }
}
