/*
 * Value type describing one media control button: slot, icon, description, size index, action and
 * long-press action, tint state and visibility, compared field by field.
 */
package app.media.controls

import app.action.MediaAction

class MediaButtonDefinition(
    val slot: Int,
    val drawableResId: Int,
    val description: String,
    val size: Int,
    val action: MediaAction,
    val longPressAction: MediaAction?,
    val tintedState: Int,
    val visibility: Int
) {
  /**
   * Sets size 0 and no long-press action, and derives visibility from bit 128 of flags: flags 129
   * has the bit and gives 0, while flags 1 gives 8.
   */
  constructor(slot: Int, drawableResId: Int, description: String, action: MediaAction, tintedState: Int, flags: Int) : this(
    slot, drawableResId, description, 0, action, null, tintedState, if ((flags and 128) != 0) 0 else 8
  )

  override
  fun equals(other: Any?) = (this === other) || (other is MediaButtonDefinition && slot == other.slot && (drawableResId == other.drawableResId && description == other.description) && (size == other.size && action == other.action && longPressAction == other.longPressAction) && (tintedState == other.tintedState && visibility == other.visibility))

  override
  /**
   * Folds all eight fields with multiplier 31 in declaration order, a null longPressAction
   * counting as 0, matching the fields equals compares.
   */
  fun hashCode() = 31 * (31 * (31 * (31 * (31 * (31 * (31 * slot + drawableResId) + description.hashCode()) + size) + action.hashCode()) + (longPressAction?.hashCode() ?: 0)) + tintedState) + visibility

  override
  fun toString() = "MediaButtonDefinition(slot=${slot}, drawableResId=${drawableResId}, description=${description}, size=${size}, action=${action}, longPressAction=${longPressAction}, tintedState=${tintedState}, visibility=${visibility})"
}
