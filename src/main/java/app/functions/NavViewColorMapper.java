/*
 * Maps the navigation view setting to a NavViewMode: 0 gives SELECTED_PRIMARY, 1 SELECTED_ACCENT,
 * and any other value NONE. A null or non-Integer input throws.
 */
package app.functions;

import reactive.MapFunction;

public final class NavViewColorMapper<T, R> implements MapFunction {

    public static final NavViewColorMapper INSTANCE = new NavViewColorMapper<>();

    @Override
    public final Object apply(Object obj) {
        NavViewMode.Companion companion = NavViewMode.Companion;
        int intValue = ((Integer) obj).intValue();
        companion.getClass();
        return intValue != 0 ? intValue != 1 ? NavViewMode.NONE : NavViewMode.SELECTED_ACCENT : NavViewMode.SELECTED_PRIMARY;
    }
}
