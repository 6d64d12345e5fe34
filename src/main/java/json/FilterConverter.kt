package json

import com.google.gson.Gson
import types.ClassToken

/** Reads a filter from its JSON text (Gson, field by field). */
class FilterConverter {
    private val gson = Gson()

    /** The object of [token]'s class the JSON describes; null for null or empty text. */
    fun <T> fromJson(json: String?, token: ClassToken<T>): T? = gson.fromJson(json, token.type)
}
