/*
 * Callable that stores the string it receives as the loader state's lyrics.
 */
package app.tageditor

class TagEditorFieldSetter(private val receiver: TagEditorLoader) : (String) -> Unit {

  override fun invoke(value: String) {
    receiver.state.lyrics = value
  }

}
