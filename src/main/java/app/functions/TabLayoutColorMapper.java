/*
 * Maps the tab layout background setting to a TabLayoutBgMode: 0 gives PRIMARY, and every other
 * value, negatives included, gives ACCENT.
 */
package app.functions;

import reactive.MapFunction;

public final class TabLayoutColorMapper<T, R> implements MapFunction {

    public static final TabLayoutColorMapper INSTANCE = new TabLayoutColorMapper<>();

    @Override
    public final Object apply(Object obj) {
        TabLayoutBgMode.Companion companion = TabLayoutBgMode.Companion;
        int intValue = ((Integer) obj).intValue();
        companion.getClass();
        return intValue == 0 ? TabLayoutBgMode.PRIMARY : TabLayoutBgMode.ACCENT;
    }
}
