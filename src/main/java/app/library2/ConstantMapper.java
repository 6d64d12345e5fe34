package app.library2;

import io.reactivex.rxjava3.functions.Function;
import kotlin.collections.EmptyList;

public final class ConstantMapper<T, R>
implements Function {
    public static final ConstantMapper INSTANCE = new ConstantMapper<>();

    /**
     * The input is ignored and the same EmptyList.INSTANCE value is always returned.
     */
    @Override
    public final Object apply(Object object) {
        return EmptyList.INSTANCE;
    }
}
