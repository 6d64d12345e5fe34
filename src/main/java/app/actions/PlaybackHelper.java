package app.actions;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.files.FileEntry;
import app.files.LocalFile;
import app.media.Playable;
import app.nav.screens.PlaylistAddToPage;
import app.playlistadd.PlaylistAddToSelectedFiles;
import app.util3.DebugLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

/**
 * "Add to playlist" for everything a list or menu offers it on: library queries, tracks, local
 * files and folders. The files are gathered off the main thread, posted sticky as the selection
 * (PlaylistAddToSelectedFiles, which the add-to-playlist screen reads once) and then the
 * add-to-playlist page is opened, as the other add-to-playlist paths of the app do.
 */
public final class PlaybackHelper {
    private PlaybackHelper() {
    }

    /** Adds the tracks of one library query (the first list it emits). */
    public static void showAddToPlaylist(Flowable<?> query) {
        addToPlaylist(Collections.singletonList(query));
    }

    /**
     * Adds the tracks of several library queries, in the order given; each query counts with the
     * first list it emits.
     */
    public static void addToPlaylist(List<? extends Flowable<?>> queries) {
        ArrayList<Flowable<?>> firsts = new ArrayList<>(queries.size());
        for (Flowable<?> query : queries) {
            firsts.add(query.take(1));
        }
        // concat keeps the order of the queries, so the playlist gets the tracks as they were
        // selected.
        Flowable.concat(firsts)
                .subscribeOn(Schedulers.io())
                .collectInto(new ArrayList<FileEntry>(), (files, items) -> files.addAll(toFiles((List<?>) items)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaybackHelper::openAddToPlaylist,
                        error -> DebugLog.logErrorWithCause("PlaybackHelper", "Cannot read the tracks to add", error));
    }

    /**
     * Adds the given files; a folder adds the audio files below it and a playlist file its
     * entries.
     */
    public static void addFilesToPlaylist(Context context, List<? extends LocalFile> files) {
        ArrayList<LocalFile> copy = new ArrayList<>(files);
        Flowable.fromCallable(() -> {
                    ArrayList<FileEntry> entries = new ArrayList<>();
                    for (LocalFile file : copy) {
                        entries.addAll(PlaylistActions.filesOf(file));
                    }
                    return entries;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaybackHelper::openAddToPlaylist,
                        error -> DebugLog.logErrorWithCause("PlaybackHelper", "Cannot list the files to add", error));
    }

    /** Adds one file, the audio files of one folder or the entries of one playlist file. */
    public static void addFileToPlaylist(Context context, LocalFile file) {
        addFilesToPlaylist(context, Collections.singletonList(file));
    }

    /** Adds one track. */
    public static void addTrackToPlaylist(Playable track) {
        openAddToPlaylist(toFiles(Collections.singletonList(track)));
    }

    /** Posts the selection sticky, then asks for the add-to-playlist page. */
    public static void openAddToPlaylist(List<FileEntry> files) {
        EventBus bus = EventBus.getDefault();
        bus.postSticky(new PlaylistAddToSelectedFiles(files));
        bus.post(new PlaylistAddToPage());
    }

    /**
     * The files of a list of tracks, file entries, local files or paths, in order. Anything else
     * is skipped.
     */
    public static List<FileEntry> toFiles(List<?> items) {
        ArrayList<FileEntry> files = new ArrayList<>(items.size());
        for (Object item : items) {
            if (item instanceof FileEntry) {
                files.add((FileEntry) item);
            } else if (item instanceof LocalFile) {
                files.add(new FileEntry(((LocalFile) item).file, null));
            } else if (item instanceof Playable) {
                files.add(new FileEntry(new File(((Playable) item).getPath()), null));
            } else if (item instanceof String) {
                files.add(new FileEntry(new File((String) item), null));
            }
        }
        return files;
    }

    /**
     * For a merged add-to-playlist chain: a local file to the files it stands for (a folder to
     * its audio files, a playlist file to its entries).
     */
    public static final class LocalFileMapper implements Function<Object, List<FileEntry>> {
        public static final LocalFileMapper INSTANCE = new LocalFileMapper();

        @Override
        public List<FileEntry> apply(Object file) {
            return PlaylistActions.filesOf((LocalFile) file);
        }
    }

    /** For a merged add-to-playlist chain: the path of a playlist file to its entries. */
    public static final class PlaylistPathMapper implements Function<Object, List<FileEntry>> {
        public static final PlaylistPathMapper INSTANCE = new PlaylistPathMapper();

        @Override
        public List<FileEntry> apply(Object path) {
            return PlaylistActions.filesOf(new FileEntry(new File((String) path), null));
        }
    }
}
