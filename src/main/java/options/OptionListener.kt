package options

/** A setting with a chosen kind: [onChanged] runs when another kind is chosen. */
interface OptionListener {
    val preference: OptionValue
    fun onChanged(kind: Int)
}

interface OptionValue {
    fun current(): CurrentOption
}

class CurrentOption(@JvmField var value: Int)
