package app.bottomnav2

import app.logging.logDebug
import dsp.DspController
import dsp.DspEffect

/**
 * A function object of DspController: kind 3 saves the equalizer state it is given (owner is the
 * controller, target the effect whose settings are saved). Other kinds are not used.
 */
class GestureActionHandler(
  val receiver: Any?,
  val owner: Any?,
  val target: Any?,
  val kind: Int
) : (Any?) -> Any? {

  override fun invoke(p0: Any?): Any? {
    when (kind) {
      3 -> {
        logDebug(this, "saving current eq state")
        (owner as DspController).saveEqState(target as DspEffect)
      }
      else -> throw IllegalArgumentException("Unknown kind $kind")
    }
    return Unit
  }
}
