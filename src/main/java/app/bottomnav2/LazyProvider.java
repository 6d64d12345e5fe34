/*
 * Deferred value supplier whose invoke chooses by kind: 0 returns a nav fragment's child fragment
 * manager, 1 runs a Callable, and any other value builds a new ArtistDao on the database on each
 * call.
 */
package app.bottomnav2;

import app.functions.ActionCallback;
import app.library.dao.ArtistDao;

import prirelor.gmmp.data.database.GMDatabase_Impl;

import java.util.concurrent.Callable;

public final class LazyProvider implements ActionCallback {

    public final int kind;
    // A fragment, a callable or a database, depending on kind.
    public final Object target;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                return ((MainNavFragment) target).getChildFragmentManager();
            }
            case 1 -> {
                try {
                    return ((Callable<?>) target).call();
                } catch (Exception e) {
                    // No value is ever returned here, because sneakyThrow throws by itself. Its
                    // return type only lets the compiler see that this branch ends.
                    throw sneakyThrow(e);
                }
            }
            default -> {
                return new ArtistDao((GMDatabase_Impl) target);
            }
        }
    }

    public LazyProvider(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked exception passes
        // through without a throws clause.
        throw (T) thrown;
    }
}
