package util

import io.reactivex.rxjava3.functions.Function

/** Splits a stored text into its parts at [delimiter], leaving out empty parts. */
class Splitter : Function<String, List<String>> {
    var delimiter: String = ","

    override fun apply(text: String): List<String> = text.split(delimiter).filter { it.isNotEmpty() }
}
