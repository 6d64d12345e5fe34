/*
 * An RxJava Function whose input and output share the same type E.
 */
package app.purchase;

import io.reactivex.rxjava3.functions.Function;

public interface SameTypeMapper<E> extends Function<E, E> {
}
