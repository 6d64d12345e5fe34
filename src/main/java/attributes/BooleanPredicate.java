/*
 * Lets an RxJava filter pass an item only when it is a Boolean equal to true.
 */
package attributes;

import io.reactivex.rxjava3.functions.Predicate;
public final class BooleanPredicate<T> implements Predicate {
   public static final BooleanPredicate INSTANCE = new BooleanPredicate<>();

   @Override
   public final boolean test(Object value) {
      return (Boolean)value;
   }
}
