package app.dialogs

/** A choice dialog: the entry chosen so far, and what is done once the choice is confirmed. */
abstract class ChoiceDialog {
    var selected: Any? = null

    abstract fun onSelected(choice: Any?)
}
