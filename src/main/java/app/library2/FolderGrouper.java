/*
 * Turns a track query into the distinct parent folders of the matching tracks, keeps the folders
 * whose name contains every word of the folder pattern, and returns them sorted by ItemSorter,
 * optionally shuffled first. The work runs in three passes: map tracks to LocalFile folders, drop
 * duplicates, then filter by pattern.
 */
package app.library2;

import app.media.Track2;

import query.QueryParams;

import app.files.LocalFile;

import app.helpers.ItemSorter;
import app.helpers.TextUtils2;

import kotlin.text.StringsKt;

import app.util5.AppUtils;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import kotlin.collections.CollectionsKt;

import io.reactivex.rxjava3.functions.Function;

public final class FolderGrouper<T, R>
implements Function {
    public final GMDatabase database;
    public final boolean shuffled;
    public final String folderPattern;

    public FolderGrouper(GMDatabase gMDatabase, boolean bl2, String string2) {
        this.database = gMDatabase;
        this.shuffled = bl2;
        this.folderPattern = string2;
    }

    @Override
    public final Object apply(Object object) {
        QueryParams queryParams = (QueryParams) object;
        Iterable iterable = this.database.getLyricsDao().getTrackIds(queryParams);
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Track2 track2 : (Iterable<Track2>) iterable) {
            String path = track2.filePath;
            // Strip the "/CUE|" prefix before resolving the parent folder
            if (StringsKt.startsWith(path, "/CUE|", false)) {
                // 5 is the length of "/CUE|", so "/CUE|/music/a.flac" resolves as "/music/a.flac",
                // whose parent is "/music".
                path = path.substring(5);
            }
            File parent = new File(path).getParentFile();
            // A path with no parent, such as a bare name, maps to an empty File rather than null.
            arrayList.add(new LocalFile(parent == null ? new File("") : parent, null));
        }
        HashSet files = new HashSet<>();
        ArrayList uniqueFolders = new ArrayList<>();
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            Object folder = arrayList.get(i);
            i++;
            // Deduplication is keyed on getFileName; the first occurrence is kept and the original
            // order preserved.
            if (files.add(((LocalFile) folder).getFileName())) {
                uniqueFolders.add(folder);
            }
        }
        ArrayList matchingFolders = new ArrayList<>();
        int size1 = uniqueFolders.size();
        int i1 = 0;
        while (i1 < size1) {
            Object folder = uniqueFolders.get(i1);
            i1++;
            if (TextUtils2.containsAllIgnoreCase(((LocalFile) folder).getFileName(), AppUtils.splitWords(this.folderPattern))) {
                matchingFolders.add(folder);
            }
        }
        // Shuffling happens before sortFilesWithFlags is called with 5, 14 and false.
        return ItemSorter.sortFilesWithFlags(5, 14, this.shuffled ? CollectionsKt.shuffled(matchingFolders) : matchingFolders, false);
    }
}
