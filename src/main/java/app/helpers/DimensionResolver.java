package app.helpers;

public final class DimensionResolver implements Ea.p_2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.fragment.app.j_2 fragment = (androidx.fragment.app.j_2) obj;
        int resourceId = ((Integer) obj2).intValue();
        // getDimension returns pixels scaled for the display, boxed as a Float.
        return Float.valueOf(fragment.getResources().getDimension(resourceId));
    }
}
