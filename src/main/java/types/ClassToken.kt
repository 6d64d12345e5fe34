package types

/** The class a JSON text is read into (see json.FilterConverter). */
class ClassToken<out T>(val type: Class<out T>)
