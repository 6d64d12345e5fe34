/*
 * A Kotlin two-argument function that takes a Fragment and a dimension resource id and returns
 * that dimension as a boxed Float, using Resources.getDimension.
 */
package app.helpers;

import kotlin.jvm.functions.Function2;
import androidx.fragment.app.Fragment;

public final class DimensionResolver implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Fragment fragment = (Fragment) obj;
        int resourceId = ((Integer) obj2).intValue();
        return Float.valueOf(fragment.getResources().getDimension(resourceId));
    }
}
