package exceptions

/** The changelog resource is malformed. */
class ChangeLogException(message: String) : Exception(message)
