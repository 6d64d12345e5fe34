package trace

/** Labels for android.os.Trace sections, which accept at most 127 characters. */
object TraceNames {

    private const val MAX_LENGTH = 127

    @JvmStatic
    fun traceName(name: String?): String {
        val label = name ?: "null"
        return if (label.length <= MAX_LENGTH) label else label.substring(0, MAX_LENGTH)
    }
}
