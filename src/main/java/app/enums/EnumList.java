/*
 * List of enum constants, also marked as a Kotlin mapped collection.
 */
package app.enums;

import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface EnumList<E extends Enum<E>> extends List<E>, KMappedMarker {
}
