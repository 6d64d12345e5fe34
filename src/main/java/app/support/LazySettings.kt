package app.support

/**
 * A setting made on first use by one of the program's setting suppliers (Java Function0 classes
 * that return the setting's preference), typed as the property that holds it.
 */
@Suppress("UNCHECKED_CAST")
fun <T> lazySetting(supplier: () -> Any?): Lazy<T> = lazy { supplier() as T }
