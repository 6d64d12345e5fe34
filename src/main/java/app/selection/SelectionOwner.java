/*
 * Finds where a track sits in a list off the main thread and reports the index back on the main
 * thread. One helper matches by file path, and the other matches by id and shifts the result
 * through OffsetCallback; both report -1 when nothing matches.
 */
package app.selection;

import app.files.FileTrackEntry;
import app.files.LocalFile;

import app.grid.FlowCallbackAdapter;

import app.helpers.ObservableUtils;

import java.util.Iterator;
import java.util.List;

import app.media.Playable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

/**
 * Finds the position of a track in a list and reports it to a {@link PathLoader}.
 **/
public interface SelectionOwner {

    /**
     * Get the delegate
     *
     * @return the delegate
     **/
    PathLoader getDelegate();

    // Static helpers for the interface's shared behaviour
    final class ListPositionHelper {
        public static void notifyIndexOf(SelectionOwner owner,
                                         final List<? extends LocalFile> fileList,
                                         final Playable currentTrack) {
            // The scan runs on the computation scheduler; only the result is moved to the main
            // thread below.
            final Single source = Single.just(fileList).subscribeOn(Schedulers.computation());
            final Function mapOp = new Function() {
                @Override
                public final Object apply(Object files) {
                    final Iterator iterator = ((List) files).iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        final LocalFile file = (LocalFile) iterator.next();
                        // A FileTrackEntry must match both path and track number, so several
                        // entries that share one file path are told apart; any other file matches
                        // on path alone.
                        final boolean matches = file instanceof FileTrackEntry
                                                ? file.getPath().equals(currentTrack.getPath()) && ((FileTrackEntry) file).source.number == currentTrack.getTrackNo()
                                                : file.getPath().equals(currentTrack.getPath());
                        if (matches) {
                            // The first match wins, so with duplicate entries the lowest index is
                            // reported.
                            return index;
                        }
                        index++;
                    }
                    return -1;
                }
            };
            // The index is delivered to a FlowCallbackAdapter built from the owner.
            ObservableUtils.subscribeSink(source.map(mapOp).observeOn(AndroidSchedulers.mainThread()), new FlowCallbackAdapter(owner));
        }

        /**
         * Matches by id alone. OffsetCallback then adds offset to a found index; -1 stays -1.
         */
        public static void notifyIndexOfId(SelectionOwner owner, final List<? extends Playable> trackList, final Playable targetTrack, final int offset) {
            final Single seq = Single.just(trackList).subscribeOn(Schedulers.computation());
            final Function pathOp = new Function() {
                @Override
                public final Object apply(Object tracks) {
                    final Iterator iterator = ((List) tracks).iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        // Only ids are compared, so a track with a different path but the same id
                        // still matches.
                        if (((Playable) iterator.next()).getId() == targetTrack.getId()) {
                            return index;
                        }
                        index++;
                    }
                    return -1;
                }
            };

            // Unlike notifyIndexOf, the result goes through OffsetCallback; for example, a match
            // at index 1 with offset 2 reaches the delegate as 3.
            ObservableUtils.subscribeSink(seq.map(pathOp).observeOn(AndroidSchedulers.mainThread()), new OffsetCallback(owner, offset));
        }
    }
}
