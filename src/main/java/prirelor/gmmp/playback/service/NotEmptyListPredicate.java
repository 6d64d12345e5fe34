package prirelor.gmmp.playback.service;

import O9.h_2;

import java.util.List;

public final class NotEmptyListPredicate<T> implements h_2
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
