/*
 * Provides one shared, hand-built MethodMarker annotation object for code that needs an instance
 * without reading one by reflection.
 */
package app.annotations2;

import java.lang.annotation.Annotation;

public final class MethodMarkerImpl implements MethodMarker {
    public static final MethodMarkerImpl INSTANCE = new MethodMarkerImpl();

    @Override
    public final Class<? extends Annotation> annotationType() {
        return MethodMarker.class;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal to any MethodMarker, and hashCode 0 matches the Annotation contract for an
        // annotation with no members.
        return obj instanceof MethodMarker;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "@" + MethodMarker.class.getName() + "()";
    }
}
