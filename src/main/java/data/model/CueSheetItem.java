package data.model;

import provider.PayloadProvider;

import app.media.Chapter;
import app.media.Playable;

import text.ListCollectorAlt;

import kotlin.collections.EmptyList;
import app.collections.ListUtils;

import java.util.Date;
import java.util.List;

/**
 * A cue sheet entry. getPayload builds a new Chapter on every call.
 */
public final class CueSheetItem implements PayloadProvider {

    public final String title;

    public final int discNumber;

    public final int trackNo;

    public final int year;

    public long durationMillis;

    public int bitrate;

    public String path;
    public Object genres;

    /**
     * The two Date arguments are not stored. Genres start as the shared empty list.
     */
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
        // Defaults are set first and then overwritten by this item's fields.
        Chapter chapter = new Chapter();
        chapter.duration = durationMillis;
        chapter.title = "";
        chapter.trackNumber = -1;
        chapter.path = "";
        int discNumber = chapter.discNumber = this.discNumber;
        // genres must hold a List, or the cast fails.
        chapter.genres = ListUtils.toList((List) this.genres);
        chapter.bitrate = this.bitrate;
        chapter.discNumber = discNumber;
        chapter.title = this.title;
        chapter.year = this.year;
        chapter.trackNumber = this.trackNo;
        // On a match, the first 5 characters (the length of "/CUE|") are dropped. For example,
        // "/CUE|/a/b.flac" becomes "/a/b.flac".
        String path = this.path;
        // Cue sheet entries carry a "/CUE|" prefix that is stripped from the path
        chapter.path = ListCollectorAlt.startsWith(path, "/CUE|") ? path.substring(5) : path;
        return chapter;
    }
}
