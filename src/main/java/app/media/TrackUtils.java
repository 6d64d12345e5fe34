package app.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** List helpers for tracks. */
public final class TrackUtils {
    private TrackUtils() {
    }

    /** A copy of the list in random order. */
    public static <T> List<T> shuffled(List<? extends T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.shuffle(copy);
        return copy;
    }
}
