/*
 * RxJava predicate, shared as the single INSTANCE, that lets a list through only when it has at
 * least one element. Any input that is not a List fails the cast.
 */
package prirelor.gmmp.playback.service;

import io.reactivex.rxjava3.functions.Predicate;

import java.util.List;

public final class NotEmptyListPredicate<T> implements Predicate
{
    public static final NotEmptyListPredicate INSTANCE;

    static {
        INSTANCE = new NotEmptyListPredicate();
    }

    @Override
    public final boolean test(Object it) {
        return !((List)it).isEmpty();
    }
}
