package options

/** A screen of choices: [handleInput] acts on the choice in [state]. */
interface OptionPresenter {
    val state: OptionState
    fun handleInput(selected: Int)
}

class OptionState {
    @JvmField var selected: Int = -1
}
