package app.library2;

import O9.Function;

public final class ConstantMapper<T, R>
implements Function {
    public static final ConstantMapper INSTANCE = new ConstantMapper<>();

    /**
     * The input is ignored and the same ra.s_2.q value is always returned.
     */
    @Override
    public final Object apply(Object object) {
        return ra.s_2.q;
    }
}
