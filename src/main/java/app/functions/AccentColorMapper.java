/*
 * Turns a stored integer setting into a BackgroundMode: 0 gives BLACK_WHITE_AUTO, 1 PRIMARY, 2
 * PRIMARY_DARK, 3 ACCENT, and any other value NONE.
 */
package app.functions;

import reactive.MapFunction;

public final class AccentColorMapper<T, R> implements MapFunction {

    public static final AccentColorMapper INSTANCE = new AccentColorMapper<>();

    @Override
    public final Object apply(Object obj) {
        BackgroundMode.Companion companion = BackgroundMode.Companion;
        // The input must be a non-null Integer, or this cast or unboxing throws.
        int intValue = ((Integer) obj).intValue();
        companion.getClass();
        return intValue != 0 ? intValue != 1 ? intValue != 2 ? intValue != 3 ? BackgroundMode.NONE : BackgroundMode.ACCENT : BackgroundMode.PRIMARY_DARK : BackgroundMode.PRIMARY : BackgroundMode.BLACK_WHITE_AUTO;
    }
}
