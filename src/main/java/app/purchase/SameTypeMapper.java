package app.purchase;

import app.functional.Mapper;

/**
 * A mapper whose input and output share the same type E.
 */
public interface SameTypeMapper<E> extends Mapper<E, E> {
}
