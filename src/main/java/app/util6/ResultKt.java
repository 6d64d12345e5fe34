/*
 * Helpers for Result2 failures: one wraps a throwable, and the other rethrows a wrapped one
 * unchanged, checked exceptions included, while ignoring any other value.
 */
package app.util6;

public final class ResultKt {
  public static final Result2.Failure createFailure(Throwable exception)
  {
    return new Result2.Failure(exception);
  }

  public static final void throwOnFailure(Object result)
  {
    if (result instanceof Result2.Failure)
      throw sneakyThrow(((Result2.Failure) result).exception);
  }

  // Rethrows any throwable without declaring it as checked.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
