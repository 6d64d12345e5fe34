package app.enums;

import java.util.List;

import app.markers.ListLike;

/**
 * A read-only list of enum constants that is also list-like.
 */
public interface EnumList<E extends Enum<E>> extends List<E>, ListLike {
}
