package app.core

/** A lazy value without locking: for values read on one thread (the UI's). */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
