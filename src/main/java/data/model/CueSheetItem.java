package data.model;

import provider.PayloadProvider;

import app.media.Chapter;
import app.media.Playable;

import kotlin.collections.EmptyList;

import java.util.Date;
import java.util.List;

/**
 * A cue sheet entry. getPayload builds a new Chapter on every call.
 */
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
        Chapter chapter = new Chapter();
        chapter.id = this.id;
        chapter.duration = (int) this.durationMillis;
        chapter.name = this.title;
        chapter.trackNo = this.trackNo;
        // Cue sheet entries carry a "/CUE|" prefix that is stripped from the path: the first 5
        // characters (the length of "/CUE|") are dropped, so "/CUE|/a/b.flac" becomes "/a/b.flac".
        String path = this.path;
        chapter.path = path != null && path.startsWith("/CUE|") ? path.substring(5) : path;
        return chapter;
    }
}
