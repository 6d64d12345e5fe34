/*
 * Collects artist images from the folders that hold an artist's tracks. It loads tracks matched
 * through two artist-ID columns and drops repeated song IDs. For each track it tests the track
 * folder and the folder above it for the artist name, pairing each matching folder with a flag.
 * Distinct, existing folders are listed through AudioFileFilter, and the files are sorted with
 * ComparatorByPriority. A file is kept when its folder's flag is set or its base name contains the
 * artist name, "artist" or "folder", and it becomes an ArtistArt keyed by absolute path, "|" and
 * last-modified time.
 */
package app.search;

import app.artistsearch.ArtistArtSearch;

import app.media.AppUtils;
import app.media.ArtistArt;
import app.media.Episode;

import app.media2.FileUtils;

import app.media3.MediaActions;

import app.coroutine.MediaUtils;

import app.helpers.TextUtils2;

import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;

import app.util.AudioFileFilter;

import app.library.dao.TrackRepository;

import data.model.Track2;

import query.QueryWhereClause;

import app.util6.Pair2;

import app.collections.ArrayUtils;
import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import app.collections.ListUtils;


import text.StringUtils;

import app.text.Strings;

import core.AppContext;
import prirelor.gmmp.R;

import prirelor.gmmp.data.database.GMDatabase;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class FolderSearcher extends ArtistArtSearch {
    /**
     * Flag given to a track's own folder when only that folder, not the one above it, contains the
     * artist name.
     */
    public final boolean artistParentFlag;
    public final TrackRepository songDao;

    public FolderSearcher(Context context, boolean z) {
        this.artistParentFlag = z;
        GMDatabase database = GMDatabase.getInstance(context);
        // Track repository taken from the database; both track queries below go through it.
        this.songDao = database.getLyricsDao();
    }

    /**
     * Returns false for a null folder or name; otherwise tests whether the lowercased folder name
     * contains the lowercased artist name, so "Muse - Live" matches artist "Muse".
     */
    public static boolean searchArtist$nameMatchesQuery(File file, Episode media) {
        String name;
        return file != null && (name = file.getName()) != null && StringUtils.containsText(Strings.lowerCase("getDefault(...)", name, "toLowerCase(...)"), media.name.toLowerCase(Locale.getDefault()), false);
    }

    @Override
    public final List<ArtistArt> searchArtist(Episode media) {
        QueryWhereClause queryWhereClauseEqualsCondition = MediaUtils.equalsCondition(ArtistSearchColumn.ID, media.id);
        TrackRepository trackRepository = this.songDao;
        List<Track2> tracks = trackRepository.getTracks(queryWhereClauseEqualsCondition);
        // Tracks matched by ArtistColumn come first, followed by those matched by
        // ArtistSearchColumn; a track found by both appears twice until the song-ID set below
        // drops the later copy.
        ArrayList arrayListY = ListUtils.plus(trackRepository.getTracks(MediaUtils.equalsCondition(ArtistColumn.ID, media.id)), tracks);
        HashSet trackIds = new HashSet();
        ArrayList uniqueTracks = new ArrayList();
        for (Object obj : arrayListY) {
            if (trackIds.add(((Track2) obj).songId)) {
                uniqueTracks.add(obj);
            }
        }
        // Keywords for the final name filter; the artist name is lowercased to match the
        // lowercased base names it is checked against.
        List nameKeywords = ArrayUtils.listOf(new String[]{Strings.lowerCase("getDefault(...)", media.name, "toLowerCase(...)"), "artist", "folder"});
        ArrayList arrayList = new ArrayList();
        Iterator it = uniqueTracks.iterator();
        // Collect the track's folder and its parent when their names contain the artist name;
        // the boolean marks folders whose images are taken without a name check
        while (true) {
            boolean zHasNext = it.hasNext();
            File file = null;
            // Reset for every track, so a track where neither folder matches adds nothing.
            Iterable iterable = EmptyList.INSTANCE;
            if (!zHasNext) {
                break;
            }
            Track2 track = (Track2) it.next();
            File parentFile = new File(track.uri).getParentFile();
            if (parentFile != null) {
                // For /Music/Muse/Album/01.mp3 this is the Muse folder; it stays null when the
                // track's folder has no parent.
                file = parentFile.getParentFile();
            }
            File parentFile2 = new File(track.uri).getParentFile();
            boolean zSearchArtist$nameMatchesQuery = searchArtist$nameMatchesQuery(file, media);
            boolean zSearchArtist$nameMatchesQuery2 = searchArtist$nameMatchesQuery(parentFile2, media);
            // Both match: the folder above gets TRUE and the track folder gets FALSE, so in the
            // track folder only files with a keyword in their name are kept.
            if (zSearchArtist$nameMatchesQuery && zSearchArtist$nameMatchesQuery2) {
                iterable = ArrayUtils.listOf(new Pair2[]{new Pair2(file, Boolean.TRUE), new Pair2(parentFile2, Boolean.FALSE)});
            } else if (zSearchArtist$nameMatchesQuery) {
                iterable = app.media.AppUtils.wrapInList(new Pair2(file, Boolean.TRUE));
            } else if (zSearchArtist$nameMatchesQuery2) {
                iterable = app.media.AppUtils.wrapInList(new Pair2(parentFile2, Boolean.valueOf(this.artistParentFlag)));
            }
            CollectionsKt.addAll(arrayList, iterable);
        }
        HashSet hashSet = new HashSet();
        ArrayList<Pair2> arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            // Deduplication is by folder and keeps the first pair, so when the same folder appears
            // with different flags, the flag from the earliest track wins.
            if (hashSet.add((File) ((Pair2) obj).first)) {
                arrayList2.add((Pair2) obj);
            }
        }
        ArrayList arrayList3 = new ArrayList();
        for (Pair2 pair2 : arrayList2) {
            File file2 = (File) pair2.first;
            if (file2 != null && file2.exists()) {
                arrayList3.add(pair2);
            }
        }
        ArrayList arrayList4 = new ArrayList();
        Iterator it2 = arrayList3.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            Pair2 pair22 = (Pair2) it2.next();
            File file2 = (File) pair22.first;
            boolean zBooleanValue = ((Boolean) pair22.second).booleanValue();
            File[] fileArrListFiles;
            Iterable iterableAsFixedList;
            // listFiles returns null when the path is not a readable directory; such folders
            // contribute no files instead of failing.
            if (file2 != null && (fileArrListFiles = file2.listFiles(new AudioFileFilter())) != null) {
                iterableAsFixedList = MediaActions.asFixedList(fileArrListFiles);
            } else {
                iterableAsFixedList = EmptyList.INSTANCE;
            }
            ArrayList arrayList5 = new ArrayList(CollectionUtils.sizeOrDefault(iterableAsFixedList));
            Iterator it3 = iterableAsFixedList.iterator();
            while (it3.hasNext()) {
                arrayList5.add(new Pair2((File) it3.next(), Boolean.valueOf(zBooleanValue)));
            }
            CollectionsKt.addAll(arrayList4, arrayList5);
        }
        // Sorting happens before filtering, so the kept files stay in priority order.
        Iterable iterable2 = ListUtils.sortedWith(new ComparatorByPriority<>(media), arrayList4);
        ArrayList arrayList6 = new ArrayList();
        Iterator it4 = iterable2.iterator();
        while (it4.hasNext()) {
            Object next = it4.next();
            Pair2 pair23 = (Pair2) next;
            // A set flag admits every listed file from that folder; otherwise the base name must
            // contain one of the keywords.
            if (((Boolean) pair23.second).booleanValue() || TextUtils2.containsAnyIgnoreCase(FileUtils.baseName((File) pair23.first).toLowerCase(Locale.getDefault()), nameKeywords)) {
                arrayList6.add(next);
            }
        }
        ArrayList<ArtistArt> arrayList8 = new ArrayList<>(CollectionUtils.sizeOrDefault(arrayList6));
        Iterator it7 = arrayList6.iterator();
        while (it7.hasNext()) {
            File file3 = (File) ((Pair2) it7.next()).first;
            // The last-modified time in the key makes it change whenever the image file is
            // replaced at the same path.
            String str = file3.getAbsolutePath() + "|" + file3.lastModified();
            Resources resources = AppContext.resources;
            // When Resources are unavailable, the source label becomes an empty string.
            String string = resources != null ? resources.getString(R.string.source_folder) : null;
            if (string == null) {
                string = "";
            }
            arrayList8.add(new ArtistArt(str, string, null));
        }
        return arrayList8;
    }
}
