package app.ui.album;

import app.media.Track2;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.util6.Pair2;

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
            // Distinctness is by album name equality, and a null name counts as one value. Every
            // element must be a Track2. For example, names A, B, A give (3, 2).
            if (hashSet.add(((Track2) next).album)) {
                arrayList.add(next);
            }
        }
        return new Pair2<>(Integer.valueOf(size), Integer.valueOf(arrayList.size()));
    }
}
