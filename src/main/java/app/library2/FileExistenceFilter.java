/*
 * Maps a query to the tracks whose file name, without its extension and ignoring case, contains
 * every word of the search pattern, then sorts them with mode 3, optionally after shuffling.
 */
package app.library2;

import app.media.Track2;

import query.QueryParams;

import app.helpers.ItemSorter;
import app.helpers.TextUtils2;

import app.util5.AppUtils;

import app.util6.Pair2;
import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import io.reactivex.rxjava3.functions.Function;
import kotlin.io.FilesKt;

public final class FileExistenceFilter<T, R>
implements Function {
    public final GMDatabase database;
    public final boolean shuffled;
    public final Pair2<String, Boolean> pathPattern;

    public FileExistenceFilter(GMDatabase gMDatabase, boolean bl2, Pair2<String, Boolean> pair) {
        this.database = gMDatabase;
        this.shuffled = bl2;
        this.pathPattern = pair;
    }

    @Override
    public final Object apply(Object object) {
        QueryParams queryParams = (QueryParams) object;
        Iterable iterable = this.database.getLyricsDao().getTrackIds(queryParams);
        ArrayList list = new ArrayList<>();
        for (Object item : iterable) {
            Track2 track2 = (Track2) item;
            // Only pathPattern.first is read; its Boolean is unused here. The pattern is split
            // again for every track, and CUE-style prefixes are not stripped before the name is
            // taken.
            if (TextUtils2.containsAllIgnoreCase(FilesKt.getNameWithoutExtension(new File(track2.filePath)), AppUtils.splitWords(this.pathPattern.first))) {
                list.add(item);
            }
        }
        // Shuffling happens before sortByMode, so mode 3 receives the shuffled order.
        return ItemSorter.sortByMode(3, this.shuffled ? CollectionsKt.shuffled(list) : list);
    }
}
