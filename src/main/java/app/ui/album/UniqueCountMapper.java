package app.ui.album;

import app.media.Album;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.util6.i;

// Maps a list to the pair (item count, number of distinct album names).
public final class UniqueCountMapper<T, R> implements Function {

    /**
     * Stateless, so one shared instance is enough.
     */
    public static final UniqueCountMapper instance = new UniqueCountMapper<>();

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        int size = list.size();
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Distinctness is by albumName equality, and a null name counts as one value. Every
            // element must be an Album. For example, names A, B, A give (3, 2).
            if (hashSet.add(((Album) next).albumName)) {
                arrayList.add(next);
            }
        }
        return new Pair<>(Integer.valueOf(size), Integer.valueOf(arrayList.size()));
    }
}
