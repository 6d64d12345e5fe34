/*
 * Turns selected files into WorkManager delete requests, shows a delete confirmation through the
 * EventBus, and subscribes callbacks to media Flowables. The build methods filter FileEntry
 * objects by kind. Track and playlist paths are resolved to database ids through blocking queries
 * in batches of 500. Ids or paths go into worker input Data, and the track and cue builders append
 * one TagDbCleanupWorker request at the end. enqueueWork then chains a request list in order, so
 * that cleanup request runs after the deletes before it.
 */
package app.actions;

import app.common.Errors;

import app.event.AlertDialogEvent;

import android.content.Context;

import app.callbacks.ActionHandler;
import app.coroutine.MediaUtils;
import app.files.FileEntry;
import app.files.LocalFile;
import app.helpers.ObservableUtils;
import app.library.CallbackDispatcher;
import app.library.dao.PlaylistFileDao;
import app.library.dao.TrackRepository;
import app.media.AppUtils;
import app.media.Playable;
import app.media.Playlist;
import app.media.Track2;
import app.player.volume.CallbackAction;
import app.query.PlaylistFileColumn;
import app.query.TrackColumn;
import query.QueryBuilder;
import query.QueryParams;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.work.delete.DeleteCueFileWorker;
import prirelor.gmmp.work.delete.DeletePlaylistFileWorker;
import prirelor.gmmp.work.delete.DeleteTrackFileWorker;
import prirelor.gmmp.work.tag.TagDbCleanupWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Flowable;

/**
 * Holds no state; every member is static.
 */
public final class FileDeleteActions {
    // Chains the requests one after another and enqueues the chain.
    public static final void enqueueWork(ArrayList requests) {
        // An empty list enqueues nothing and never touches WorkManager.
        if (!requests.isEmpty()) {
            int size = requests.size();
            int i = 0;
            // Stays null until the first request starts the chain. Each later request is appended
            // with then, so it runs after the one before it; for example, [A, B, C] becomes
            // beginWith([A]).then(B).then(C).enqueue().
            androidx.work.WorkContinuation continuation = null;
            while (i < size) {
                Object item = requests.get(i);
                i++;
                OneTimeWorkRequest request = (OneTimeWorkRequest) item;
                if (continuation == null) {
                    androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance();
                    // With no WorkManager instance the loop reports through Errors.illegalState
                    // and returns, so no request from the list is enqueued.
                    if (workManager != null) {
                        continuation = workManager.beginWith(AppUtils.wrapInList(request));
                        continue;
                    }
                    Errors.illegalState("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
                    return;
                }
                continuation = continuation.then(request);
            }
            // Only non-null once a chain was started, and only then is it enqueued.
            if (continuation != null) {
                continuation.enqueue();
            }
        }
    }

    /** Enqueues the requests as one chain, in list order (see enqueueWork). */
    public static final void enqueueWorkChain(List requests) {
        enqueueWork(new ArrayList(requests));
    }

    /**
     * Keeps kind-0 entries, looks up their track ids by URI, and makes one DeleteTrackFileWorker
     * request per 500 ids. For example, 1200 matching files need three queries (500, 500, 200) and
     * yield three delete requests plus one cleanup request. Paths with no matching track add no
     * id, and if nothing matches the result is empty with no cleanup request.
     */
    public static final ArrayList buildTrackDeleteWork(Context context, List files) {
        ArrayList list = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            // Kind 0 entries are track files.
            if (((FileEntry) entry).getKind() == 0) {
                list.add(entry);
            }
        }
        // Splits the paths into groups of 500 so each IN condition lists at most 500 paths.
        List chunked = CollectionsKt.chunked(list, 500);
        ArrayList outList = new ArrayList();
        for (Object chunk : chunked) {
            Iterable entries = (List) chunk;
            ArrayList paths = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (FileEntry entry : (Iterable<FileEntry>) entries) {
                paths.add(entry.getPath());
            }
            GMDatabase db = GMDatabase.getInstance(context);
            TrackRepository trackRepository = db.getLyricsDao();
            // The only filter is URI IN paths; the other arguments are left at their defaults.
            QueryParams params = new QueryParams(EmptyList.INSTANCE, MediaUtils.andOf(MediaUtils.inCondition(TrackColumn.URI, paths)), null, null, 0, null, 0, 124);
            // blockingFirst holds the calling thread until the query emits its first result, so
            // this method reads the database on whatever thread calls it.
            Iterable<Track2> tracks = (Iterable) trackRepository.observeTracks(params).blockingFirst();
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
            for (Track2 track : tracks) {
                ids.add(Long.valueOf(track.id));
            }
            // Ids from every path chunk are collected in one list, which is then re-chunked by 500
            // below.
            CollectionsKt.addAll(outList, ids);
        }
        List chunked2 = CollectionsKt.chunked(outList, 500);
        ArrayList workList = new ArrayList(CollectionsKt.collectionSizeOrDefault(chunked2, 10));
        for (Object chunk : chunked2) {
            List trackIds = (List) chunk;
            LinkedHashMap map = new LinkedHashMap();
            // The ids are stored as a boxed long array under "trackIds", the only key in the
            // request's input.
            map.put("trackIds", Data.convertPrimitiveLongArray(CollectionsKt.toLongArray(trackIds)));
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DeleteTrackFileWorker.class);
            Data data = new Data(map);
            // Serializing here checks the Data against WorkManager's size limit before the request
            // is built.
            Data.toByteArrayInternal(data);
            workList.add(builder.setInputData(data).build());
        }
        // The cleanup request goes last, so a chain from enqueueWork runs it after every delete
        // request.
        return workList.isEmpty() ? workList : (ArrayList) CollectionsKt.plus(workList, new OneTimeWorkRequest.Builder(TagDbCleanupWorker.class).build());
    }

    /**
     * Same two-stage lookup as buildTrackDeleteWork, but for kind-1 entries, via PlaylistFileDao
     * and under the key "playlistIds".
     */
    public static final ArrayList buildPlaylistDeleteWork(Context context, List files) {
        ArrayList list = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            // Kind 1 entries are playlist files.
            if (((FileEntry) entry).getKind() == 1) {
                list.add(entry);
            }
        }
        List chunked = CollectionsKt.chunked(list, 500);
        ArrayList outList = new ArrayList();
        for (Object chunk : chunked) {
            Iterable entries = (List) chunk;
            ArrayList paths = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (FileEntry entry : (Iterable<FileEntry>) entries) {
                paths.add(entry.getPath());
            }
            GMDatabase db = GMDatabase.getInstance(context);
            PlaylistFileDao playlistDao = db.getQueueDao();
            QueryParams params = new QueryParams(EmptyList.INSTANCE, MediaUtils.andOf(MediaUtils.inCondition(PlaylistFileColumn.URI, paths)), null, null, 0, null, 0, 124);
            // The query passes through QueryBuilder.playlistFileQuery and blocks the caller until
            // it emits.
            Iterable<Playlist> playlists = (Iterable) playlistDao.observePlaylistFilesQuery(QueryBuilder.playlistFileQuery(params)).blockingFirst();
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(playlists, 10));
            for (Playlist playlist : playlists) {
                ids.add(Long.valueOf(playlist.id));
            }
            CollectionsKt.addAll(outList, ids);
        }
        List chunked2 = CollectionsKt.chunked(outList, 500);
        ArrayList workList = new ArrayList(CollectionsKt.collectionSizeOrDefault(chunked2, 10));
        for (Object chunk : chunked2) {
            List playlistIds = (List) chunk;
            LinkedHashMap map = new LinkedHashMap();
            map.put("playlistIds", Data.convertPrimitiveLongArray(CollectionsKt.toLongArray(playlistIds)));
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DeletePlaylistFileWorker.class);
            Data data = new Data(map);
            Data.toByteArrayInternal(data);
            workList.add(builder.setInputData(data).build());
        }
        // Unlike the track and cue builders, no TagDbCleanupWorker request is appended.
        return workList;
    }

    /**
     * Uses only the first emitted track list. Subscription and delivery both run on
     * Schedulers.single(), and the result goes to the CallbackAction.
     */
    public static final void subscribeToTracks(Context context, Flowable<List<Track2>> tracks) {
        Flowable source = tracks.take(1);
        Scheduler scheduler = Schedulers.single();
        ObservableUtils.subscribeCached(source.subscribeOn(scheduler).observeOn(scheduler), new CallbackAction(context, 6));
    }

    /**
     * Takes the first emission of each Flowable and merges them, so items arrive in emission order
     * rather than list order. Everything is then collected into one ArrayList, which is handed to
     * the ActionHandler on Schedulers.single().
     */
    public static final void zipAndSubscribe(Context context, ArrayList lists) {
        ArrayList wrapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(lists, 10));
        for (Object item : lists) {
            Flowable observable = (Flowable) item;
            wrapped.add(observable.take(1));
        }
        Flowable merged = Flowable.merge(wrapped);
        Scheduler scheduler = Schedulers.single();
        ObservableUtils.subscribeSink(merged.subscribeOn(scheduler).collectInto(new ArrayList<>(), ListCollector.INSTANCE).observeOn(scheduler), new ActionHandler(context, 5));
    }

    /**
     * Takes track ids directly, with no database lookup, and builds one request per 500 ids plus a
     * trailing cleanup request. For example, 501 ids give two delete requests and one cleanup
     * request.
     */
    public static final ArrayList buildTrackDeleteRequests(List trackIds) {
        List chunked = CollectionsKt.chunked(trackIds, 500);
        ArrayList workList = new ArrayList(CollectionsKt.collectionSizeOrDefault(chunked, 10));
        for (Object chunk : chunked) {
            List ids = (List) chunk;
            LinkedHashMap map = new LinkedHashMap();
            map.put("trackIds", Data.convertPrimitiveLongArray(CollectionsKt.toLongArray(ids)));
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DeleteTrackFileWorker.class);
            Data data = new Data(map);
            Data.toByteArrayInternal(data);
            workList.add(builder.setInputData(data).build());
        }
        return workList.isEmpty() ? workList : (ArrayList) CollectionsKt.plus(workList, new OneTimeWorkRequest.Builder(TagDbCleanupWorker.class).build());
    }

    /**
     * Makes one DeleteCueFileWorker request per distinct kind-2 or kind-3 path, with no chunking.
     * The path string is stored under "cue", and a cleanup request is appended when any request
     * exists.
     */
    public static final ArrayList buildCueDeleteWork(ArrayList files) {
        ArrayList list = new ArrayList();
        for (Object element : files) {
            FileEntry it = (FileEntry) element;
            // Kinds 2 and 3 are handled as cue files.
            if (it.getKind() == 3 || it.getKind() == 2) {
                list.add(element);
            }
        }
        // HashSet.add returns false for a path already seen, so only the first entry with each
        // path is kept.
        HashSet seen = new HashSet();
        ArrayList distinct = new ArrayList();
        for (Object element : list) {
            if (seen.add(((FileEntry) element).getPath())) {
                distinct.add(element);
            }
        }
        ArrayList workList = new ArrayList(CollectionsKt.collectionSizeOrDefault(distinct, 10));
        for (Object element : distinct) {
            LocalFile file = (FileEntry) element;
            LinkedHashMap map = new LinkedHashMap();
            map.put("cue", file.getPath());
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DeleteCueFileWorker.class);
            Data data = new Data(map);
            Data.toByteArrayInternal(data);
            workList.add(builder.setInputData(data).build());
        }
        return workList.isEmpty() ? workList : (ArrayList) CollectionsKt.plus(workList, new OneTimeWorkRequest.Builder(TagDbCleanupWorker.class).build());
    }

    /**
     * Only the first file is checked with MediaMapper.isFileSafe. An empty list, or a first file
     * that fails the check, posts nothing.
     */
    public static final void showDeleteConfirmation(Context ctx, List<? extends LocalFile> playables) {
        LocalFile first = CollectionsKt.firstOrNull(playables);
        if (first != null && MediaMapper.isFileSafe(ctx, new File(first.getPath()))) {
            CallbackDispatcher onConfirm = new CallbackDispatcher(playables, 5);
            // A single file shows its path in the message, while several files show the this_item
            // text in the same message format.
            String str = playables.size() == 1 ? String.format(ctx.getString(R.string.delete_file_message), Arrays.copyOf(new Object[]{((LocalFile) CollectionsKt.first(playables)).getPath()}, 1)) : String.format(ctx.getString(R.string.delete_file_message), Arrays.copyOf(new Object[]{ctx.getString(R.string.this_item)}, 1));
            // The title string is also used as the confirm button label, and onConfirm holds the
            // playables for the deletion.
            AlertDialogEvent event = new AlertDialogEvent(ctx.getString(R.string.delete_file_title), str, ctx.getString(R.string.delete_file_title), onConfirm, ctx.getString(R.string.cancel), null, 96);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Wraps each path in a FileEntry and keeps only kind-2 entries; kind 3 never reaches
     * buildCueDeleteWork from here, and with no kind-2 entries EmptyList.INSTANCE is returned.
     */
    public static final List<OneTimeWorkRequest> buildFileDeleteWork(List<? extends Playable> entries) {
        ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
        for (Playable playable : entries) {
            files.add(new FileEntry(new File(playable.getPath()), null));
        }
        ArrayList cueFiles = new ArrayList();
        for (Object element : files) {
            if (((FileEntry) element).getKind() == 2) {
                cueFiles.add(element);
            }
        }
        if (!cueFiles.isEmpty()) {
            return buildCueDeleteWork(cueFiles);
        }
        return EmptyList.INSTANCE;
    }
}
