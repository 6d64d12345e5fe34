/*
 * Supplies the CastContext that the cast menu checks before it sets up a route button.
 */
package app.cast;

import com.google.android.gms.cast.framework.CastContext;

public interface CastContextProvider {
    CastContext getCastContext();
}
