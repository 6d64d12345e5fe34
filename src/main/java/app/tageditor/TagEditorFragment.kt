/*
 * Tag editor screen implementing TagEditView for a TagEditorLoader presenter. setupContent gets
 * the presenter from a ViewModel holder, or creates it there, then binds it to this fragment; the
 * presenter then calls back to read and fill EditText fields by id and to enable or drop the
 * lyrics and album-art buttons. Button clicks are throttled and disposed on ON_DESTROY.
 */
package app.tageditor

import com.jakewharton.rxbinding4.view.clicks
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.helpers.ObservableUtils
import app.ui.base.BaseFragment
import app.viewbinding.ViewBindings
import java.util.Objects
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.schedulers.Schedulers
import autodispose2.autoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import prirelor.gmmp.R

class TagEditorFragment : BaseFragment<TagEditorLoader>(), TagEditView {
    /**
     * Optional bindings, null when the layout has no such button.
     */
    private val albumArtButton: Button? by ViewBindings.optionalView(this, R.id.tag_album_art_button)

    private val lyricButton: Button? by ViewBindings.optionalView(this, R.id.tag_lyrics_button)

    override fun setControlsEnabled(lyricsEnabled: Boolean, albumArtEnabled: Boolean) {
      if (lyricsEnabled) {
         val button = this.lyricButton
         if (button != null) {
            // Clicks move to an io thread; throttleFirst then passes the first click and drops
            // others within 500 ms, e.g. clicks at 0, 200 and 600 ms let through 0 and 600.
            val clicks = button.clicks().observeOn(Schedulers.io())
            val unit = TimeUnit.MILLISECONDS
            val scheduler = Schedulers.computation()
            Objects.requireNonNull(unit, "unit is null")
            Objects.requireNonNull(scheduler, "scheduler is null")
            val throttled = clicks.throttleFirst(500L, unit, scheduler)
            // The subscription is disposed at ON_DESTROY, and editLyrics runs on the io thread,
            // not the main thread.
            val converter = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
            ObservableUtils.subscribeWith(throttled.autoDispose(converter)) { TagEditorButtons.editLyrics(this) }
         }
      } else {
         // With lyrics off no click stream is attached; only the button's visibility is changed.
         val hidden = this.lyricButton
         if (hidden != null) {
            hidden.setVisibility(8)
         }
      }

      // Same throttled pipeline as the lyrics button, calling chooseArt.
      if (albumArtEnabled) {
         val button = this.albumArtButton
         if (button != null) {
            val clicks = button.clicks().observeOn(Schedulers.io())
            val unit = TimeUnit.MILLISECONDS
            val scheduler = Schedulers.computation()
            Objects.requireNonNull(unit, "unit is null")
            Objects.requireNonNull(scheduler, "scheduler is null")
            val throttled = clicks.throttleFirst(500L, unit, scheduler)
            val converter = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
            ObservableUtils.subscribeWith(throttled.autoDispose(converter)) { TagEditorButtons.chooseArt(this) }
         }
      } else {
         val hidden = this.albumArtButton
         if (hidden != null) {
            hidden.setVisibility(8)
         }
      }
   }

   override fun setupContent() {
      val holder = ViewModelProvider(
         this.viewModelStore,
         this.defaultViewModelProviderFactory,
         this.defaultViewModelCreationExtras
      ).get(TagEditorLoader.TagEditorLoaderFactory::class.java)
      // An existing presenter in the holder is reused; otherwise one is built from the application
      // context and the fragment arguments, and requireArguments throws if there are none.
      var presenter = holder.presenter
      if (presenter == null) {
         presenter = TagEditorLoader(this.requireActivity().applicationContext, this.requireArguments())
         holder.presenter = presenter
      }

      // setView runs on every call so a reused presenter points at this fragment instance.
      presenter.setView(this)
      this.attachPresenter(holder.presenter)
   }

   override fun fieldLabel(id: Int): String {
      // Returns "" when the view, the field or its text is missing.
      val text = this.view?.findViewById<EditText>(id)?.text?.toString()
      return text ?: ""
   }

   override fun setFieldValue(id: Int, value: String) {
      // Does nothing when the view or the field with this id is missing.
      this.view?.findViewById<EditText>(id)?.setText(value)
   }
}
