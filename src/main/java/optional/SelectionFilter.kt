package optional

/** A filter holding the chosen value: SongFilter passes the Optionals whose value is that one. */
class SelectionFilter(@JvmField val selection: Selection) {
    class Selection(@JvmField val selectedValue: Any?)
}
