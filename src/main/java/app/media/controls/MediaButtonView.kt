/*
 * Describes a view that owns a list of tinted image buttons, a play/pause button with play and
 * pause drawables, and two subjects that receive button ids. The nested helpers work only through
 * these getters. bindButton sets up one slot button from a MediaButtonDefinition, applyDefinition
 * sets up the play/pause button, and updatePlayPauseIcon switches the icon on later state changes.
 * Ids reach the subjects through SubjectBinder with a provider from AppHelpers.wrapProvider(view).
 */
package app.media.controls

import android.graphics.drawable.Drawable
import app.events.EventSource
import app.events.EventSubscriber
import app.graphics.AnimatedIconDrawable
import app.media2.AppHelpers
import app.rx.binding.SubjectBinder
import io.reactivex.rxjava3.functions.Function as MapFunction
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap as MapObservable
import app.rx.subjects.LatestValueSubject
import app.media.controls.MediaButtonClicks as AppUtils
import com.afollestad.aesthetic.views.AestheticTintedImageButton

interface MediaButtonView : EventSubscriber, EventSource {
  fun setDefinition(mediaButtonDefinition: MediaButtonDefinition)
  fun getPlayPauseClickIds(): LatestValueSubject<Int>
  /**
   * Padding values indexed by MediaButtonDefinition.size; bindButton reads them only when the list
   * is non-empty.
   */
  fun getButtons(): ArrayList<Float>
  fun invalidate()
  fun getPlayDrawable(): Drawable?
  fun getPlayPauseButton(): AestheticTintedImageButton?
  fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition)
  fun setPlayState(playState: Int)
  fun getButtonList(): ArrayList<AestheticTintedImageButton>
  fun getPauseClickIds(): LatestValueSubject<Int>
  fun getPauseDrawable(): Drawable?

  class MediaButtonViewHelpers private constructor() {
    companion object {
      @JvmStatic
      fun clearButtons(view: MediaButtonView) {
        view.getButtonList().clear()
      }

      @JvmStatic
      fun updatePlayPauseIcon(view: MediaButtonView, playState: Int) {
        val playDrawable = view.getPlayDrawable()
        val pauseDrawable = view.getPauseDrawable()
        if (playDrawable == null || pauseDrawable == null) return
        val drawable: AnimatedIconDrawable
        when (playState) {
          0, 1 -> drawable = playDrawable as AnimatedIconDrawable
          2 -> drawable = pauseDrawable as AnimatedIconDrawable
          else -> return
        }

        val current = view.getPlayPauseButton()
        if (current?.drawable == drawable) return
        val button = view.getPlayPauseButton()
        if (button != null) {
          drawable.setTint(button.tintedStateColor)
          button.setImageDrawable(drawable)
        }

        drawable.start()
      }

      @JvmStatic
      fun bindButton(view: MediaButtonView, definition: MediaButtonDefinition) {
        // A slot past the end of the button list is ignored. Example: with buttons [0.0, 12.0],
        // size 1 gives 12 as top and bottom padding, while size 5 gives 0.
        val button = view.getButtonList().getOrNull(definition.slot) ?: return
        if (view.getButtons().size > 0) {
          // Vertical padding per button size, falling back to none
          val padding: Number = view.getButtons().getOrNull(definition.size) ?: 0
          button.setPadding(0, padding.toInt(), 0, padding.toInt())
        }

        button.visibility = definition.visibility
        // A button whose visibility is not 0 gets no bindings and keeps its old icon, tint and
        // description.
        if (button.visibility != 0) return
        // Events from viewHelperOf are mapped to this button's id in the play/pause subject, and
        // events from createViewHelperDefault to the same id in the pause subject.
        val clicks = AppUtils.viewHelperOf(button)
        val clickMapper = MapFunction<Any, Int> { button.id }
        val clickIds = MapObservable(clicks, clickMapper)
        val clickScope = AppHelpers.wrapProvider(view)
        val playPauseClickIds = view.getPlayPauseClickIds()
        SubjectBinder(clickIds, clickScope.provider).bindTo(playPauseClickIds)
        val longClicks = AppUtils.createViewHelperDefault(button)
        val longClickMapper = MapFunction<Any, Int> { button.id }
        val longClickIds = MapObservable(longClicks, longClickMapper)
        val longClickScope = AppHelpers.wrapProvider(view)
        val pauseClickIds = view.getPauseClickIds()
        SubjectBinder(longClickIds, longClickScope.provider).bindTo(pauseClickIds)
        button.setImageResource(definition.drawableResId)
        button.setTintedState(definition.tintedState)
        button.contentDescription = definition.description
      }

      @JvmStatic
      fun applyDefinition(view: MediaButtonView, playState: Int, definition: MediaButtonDefinition) {
        val button = view.getPlayPauseButton()
        if (button == null) return
        val clicks = AppUtils.viewHelperOf(button)
        val clickMapper = MapFunction<Any, Int> { button.id }
        val clickIds = MapObservable(clicks, clickMapper)
        val clickScope = AppHelpers.wrapProvider(view)
        val playPauseClickIds = view.getPlayPauseClickIds()
        SubjectBinder(clickIds, clickScope.provider).bindTo(playPauseClickIds)
        val longClicks = AppUtils.createViewHelperDefault(button)
        val longClickMapper = MapFunction<Any, Int> { button.id }
        val longClickIds = MapObservable(longClicks, longClickMapper)
        val longClickScope = AppHelpers.wrapProvider(view)
        val pauseClickIds = view.getPauseClickIds()
        SubjectBinder(longClickIds, longClickScope.provider).bindTo(pauseClickIds)
        button.setTintedState(definition.tintedState)
        button.contentDescription = definition.description
        // Read after setTintedState(definition.tintedState) has run. If either drawable is
        // missing, the method stops after the bindings above.
        val tintColor = button.tintedStateColor
        val playDrawable = view.getPlayDrawable()
        val pauseDrawable = view.getPauseDrawable()
        if (playDrawable == null) return
        if (pauseDrawable == null) return
        AppUtils.applyTint(playDrawable, tintColor)
        AppUtils.applyTint(pauseDrawable, tintColor)
        // State 2 shows the pause icon and any other state the play icon. The icon is started and
        // stopped at once before being set, unlike updatePlayPauseIcon, which leaves it started.
        if (playState == 2) {
          val pauseIcon = pauseDrawable as AnimatedIconDrawable
          pauseIcon.start()
          pauseIcon.stop()
          button.setImageDrawable(pauseDrawable)
        } else {
          val playIcon = playDrawable as AnimatedIconDrawable
          playIcon.start()
          playIcon.stop()
          button.setImageDrawable(playDrawable)
        }
      }
    }
  }
}
