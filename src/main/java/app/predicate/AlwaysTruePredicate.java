/*
 * A Kotlin function object that answers true for every call, with or without an argument; INSTANCE
 * is a shared raw-typed singleton.
 */
package app.predicate;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AlwaysTruePredicate<T> implements Function0<Boolean>, Function1<T, Boolean> {
   public static final AlwaysTruePredicate INSTANCE = new AlwaysTruePredicate();

   @Override
   public final Boolean invoke(T input) {
      return true;
   }

   @Override
   public final Boolean invoke() {
      return true;
   }
}
