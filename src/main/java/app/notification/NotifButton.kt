/*
 * Immutable description of one notification action: compact-view flag, label, icon resource and
 * command code, with equality over all four.
 */
package app.notification

import app.util3.HashUtil

class NotifButton(@JvmField val showWhenCompact: Boolean, @JvmField val text: String, @JvmField val drawable: Int,
                  @JvmField val action: Int) {
  override fun equals(other: Any?): Boolean {
    return if (this === other) true else other is NotifButton &&
      drawable == other.drawable &&
      text == other.text &&
      action == other.action &&
      showWhenCompact == other.showWhenCompact
  }

  /**
   * Mixes drawable and text through HashUtil.combine, adds action, then adds 1231 or 1237 for the
   * flag.
   */
  override fun hashCode(): Int {
    return (HashUtil.combine(drawable * 31, 31, text) + action) * 31 +
      if (showWhenCompact) 1231 else 1237
  }

  override fun toString(): String {
    return "NotifButton(drawable=$drawable, text=$text, action=$action, showWhenCompact=$showWhenCompact)"
  }
}
