package app.background;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.random.RandomSource;

/** Small colour and list helpers the background renderers share. */
public final class BackgroundColors {
    private BackgroundColors() {
    }

    /** The colour with its alpha replaced by alpha (0..255, clamped). */
    public static int applyAlpha(int color, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** A shuffled copy; the list given is left as it is. */
    public static <T> List<T> shuffledCopy(List<T> list) {
        ArrayList<T> copy = new ArrayList<>(list);
        Collections.shuffle(copy, new java.util.Random(RandomSource.DEFAULT.nextLong()));
        return copy;
    }

    public static <T> List<T> wrapInList(T item) {
        ArrayList<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /** first followed by second, in a new list. */
    public static <T> ArrayList<T> merge(List<? extends T> first, List<? extends T> second) {
        ArrayList<T> merged = new ArrayList<>(first.size() + second.size());
        merged.addAll(first);
        merged.addAll(second);
        return merged;
    }
}
