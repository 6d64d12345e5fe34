/*
 * Collects cover candidates from the folders that hold a release's tracks. searchAlbum takes each
 * track's parent folder and drops duplicates and folders that do not exist. To each folder it adds
 * the entries ArtworkNameFilter accepts that contain no .nomedia file. Each collected folder is
 * then listed with AudioFileFilter, and the results are sorted with CoverFileComparator so names
 * with "front", "cover" or "folder" come first. Each file becomes an AlbumArt keyed by its
 * absolute path and last-modified time.
 */
package app.albumart;

import prirelor.gmmp.R;
import albumart.search.AlbumArtSearch;

import app.collections.ArrayUtils;
import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import app.collections.ListUtils;
import core.AppContext;
import app.coroutine.MediaUtils;
import app.library.dao.TrackRepository;
import app.media.AlbumArt;
import app.media.Release;
import app.media3.MediaActions;
import query.QueryWhereClause;
import app.query.TrackColumn;
import app.util.ArtworkNameFilter;
import app.util.AudioFileFilter;

import android.content.Context;
import android.content.res.Resources;

import data.model.Track2;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderArtSearcher extends AlbumArtSearch {
    // Declare the TrackDao property
    public final TrackRepository trackDao;

    public FolderArtSearcher(Context context) {
        GMDatabase instance = GMDatabase.getInstance(context);

        this.trackDao = instance.getLyricsDao();
    }

    @Override
    public final List<AlbumArt> searchAlbum(Release search) {
        QueryWhereClause e = MediaUtils.equalsCondition(TrackColumn.ALBUM_ID, search.id);
        Iterable<Track2> it = trackDao.getTracks(e);

        int i = CollectionUtils.collectionSize(it);
        // Presized to the track count, since each track contributes exactly one parent entry
        // before deduplication.
        List<File> folders = new ArrayList<>(i);

        for (Track2 t : it) {
            String str = t.uri;
            // getParentFile returns null for a path with no parent. Such nulls are dropped below
            // together with folders that do not exist.
            File file = new File(str).getParentFile();
            folders.add(file);
        }

        // Tracks in the same folder would otherwise list that folder repeatedly and produce
        // duplicate art entries.
        List<File> distinct = ListUtils.distinct(folders);

        List<File> notNull = new ArrayList<>();
        for (File file : distinct) {
            if (file != null && file.exists()) {
                notNull.add(file);
            }
        }

        // Each folder followed by its subfolders that have no .nomedia marker
        List<File> coverfiles = new ArrayList<>();
        for (File file : notNull) {
            // The folder itself is listed first, followed by its accepted entries.
            List<File> files = ArrayUtils.arrayListOf(file);
            if (file != null) {
                File[] listFiles = file.listFiles(new ArtworkNameFilter());
                if (listFiles != null) {
                    List<File> destination = new ArrayList<>();
                    for (File it2 : listFiles) {
                        // An entry holding a .nomedia file is skipped, which keeps its contents
                        // out of the results.
                        if (!new File(it2, ".nomedia").exists()) {
                            destination.add(it2);
                        }
                    }

                    for (File file3 : destination) {
                        files.add(file3);
                    }
                }
            }
            CollectionsKt.addAll(coverfiles, files);
        }

        List<File> files = new ArrayList<>();
        for (File folderFile : coverfiles) {
            List<File> list;
            if (folderFile != null) {
                // listFiles returns null when the path is not a directory or cannot be read. Such
                // folders contribute an empty list instead of failing.
                File[] listFiles = folderFile.listFiles(new AudioFileFilter());
                if (listFiles != null) {
                    list = (List<File>) (List) MediaActions.asFixedList(listFiles);
                } else {
                    list = EmptyList.INSTANCE;
                }
            } else {
                list = EmptyList.INSTANCE;
            }
            CollectionsKt.addAll(files, list);
        }

        // The sort runs over files from every folder together, so a "front" image in a subfolder
        // outranks a "cover" image in the main folder.
        Iterable it3 = ListUtils.sortedWith(new CoverFileComparator<>(), files);

        List<AlbumArt> albumArts = new ArrayList<>(CollectionUtils.collectionSize(it3));
        for (File file : (Iterable<File>) it3) {
            // The key has the form absolutePath|millis, matching the path-and-time form used for
            // cached art.
            String coverPath = file.getAbsolutePath() + "|" + file.lastModified();

            Resources res = AppContext.resources;
            int str = R.string.cover_folder;
            String source;
            if (res == null || (source = res.getString(str)) == null) {
                source = "";
            }

            AlbumArt albumArt = new AlbumArt(coverPath, source);
            albumArts.add(albumArt);
        }
        return albumArts;
    }
}
