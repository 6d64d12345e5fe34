package failures

/** A value provider could not supply its value. */
class ProviderException(message: String) : RuntimeException(message)
