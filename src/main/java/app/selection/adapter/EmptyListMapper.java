/*
 * RxJava function that casts its input to Pair2, ignores it, and always returns Kotlin's shared
 * empty list.
 */
package app.selection.adapter;

import kotlin.collections.EmptyList;
import io.reactivex.rxjava3.functions.Function;
import app.util6.Pair2;

public final class EmptyListMapper<T, R> implements Function {


    public static final EmptyListMapper INSTANCE = new EmptyListMapper<>();

    @Override
    public final Object apply(Object o) {
        Pair2 pair = (Pair2) o;
        return EmptyList.INSTANCE;
    }
}
