/*
 * Maps the bottom navigation icon and text setting to an IconTextMode: 0 gives SELECTED_PRIMARY, 1
 * SELECTED_ACCENT, 2 BLACK_WHITE_AUTO, and anything else NONE.
 */
package app.functions;

import reactive.MapFunction;

public final class BottomNavIconMapper<T, R> implements MapFunction {

    public static final BottomNavIconMapper INSTANCE = new BottomNavIconMapper<>();

    @Override
    public final Object apply(Object obj) {
        IconTextMode.Companion companion = IconTextMode.Companion;
        // A null or non-Integer input throws here.
        int intValue = ((Integer) obj).intValue();
        companion.getClass();
        return intValue != 0 ? intValue != 1 ? intValue != 2 ? IconTextMode.NONE : IconTextMode.BLACK_WHITE_AUTO : IconTextMode.SELECTED_ACCENT : IconTextMode.SELECTED_PRIMARY;
    }
}
