/*
 * Function whose behaviour depends on mode. In mode 3 it pairs each non-empty List in an input
 * array with the payload entry at the same index, drops every other entry, and wraps the pairs in
 * SearchDetails. In any other mode it waits for a Task and stores the resulting CastContext in the
 * CastPlayer2 payload. In mode 2, toString shows the payload string inside angle brackets.
 */
package app.changelog;

import io.reactivex.rxjava3.functions.Function;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import app.util6.Pair2;
import kotlin.Unit;
import app.collections.ListUtils;


import app.cast2.CastPlayer2;

import album.SearchDetails;

public final class TaskMapper implements Function {
    public final int mode;
    public final Object payload;

    public TaskMapper() {
        this.mode = 0;
        this.payload = new ArrayList();
    }

    public TaskMapper(Object payload, int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        if (this.mode != 3) {
            // Tasks.await blocks until the Task completes and throws if it failed, so apply must
            // run off the main thread.
            CastContext castContext = (CastContext) Tasks.await((Task) obj);
            CastPlayer2 castPlayer = (CastPlayer2) this.payload;
            castPlayer.getClass();
            castPlayer.castContext = castContext;
            return Unit.INSTANCE;
        }
        Object[] objArr2 = (Object[]) obj;
        ArrayList resultList = new ArrayList(objArr2.length);
        int index = 0;
        for (Object o : objArr2) {
            int currentIndex = index;
            index++;
            Pair2 pair = null;
            List albums = o instanceof List ? (List) o : null;
            boolean isAlbumsEmpty = false;
            if (albums != null) {
                if (!albums.isEmpty()) {
                    isAlbumsEmpty = false;
                } else {
                    isAlbumsEmpty = true;
                }
                if (!isAlbumsEmpty) {
                    // payload must be a List at least as long as the array; index keeps them
                    // aligned. Example: [listA, [], null] with payload [x, y, z] yields one pair
                    // (x, listA).
                    pair = new Pair2<>(((List) this.payload).get(currentIndex), albums);
                }
            }
            resultList.add(pair);
        }

        ArrayList fullList = new ArrayList(ListUtils.filterNotNull(resultList));
        return new SearchDetails(fullList);
    }

    @Override
    public String toString() {
        return this.mode != 2 ? super.toString() : new StringBuilder("<").append((String) this.payload).append('>').toString();
    }

}
