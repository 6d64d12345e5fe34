package app.functions;

import reactive.MapFunction;

/**
 * Maps the stored snackbar background colour to the colour shown: a stored 0 (none chosen)
 * stands for the theme's own, which is 0 as well, so every value passes as it is.
 */
public final class SnackbarColorMapper<T, R> implements MapFunction {
    public static final SnackbarColorMapper INSTANCE = new SnackbarColorMapper<>();

    @Override
    public final Object apply(Object obj) {
        return (Integer) obj;
    }
}
