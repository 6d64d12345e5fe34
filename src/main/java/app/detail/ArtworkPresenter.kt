/*
 * Fills the toolbar, the top and bottom metadata lines and the cover of an album details screen,
 * in a style chosen by showHeader. With a header, the top line has two weighted columns and the
 * cover is center-cropped. Without one, the top line has two left-aligned rows and the cover has
 * rounded corners. When a release has no cover URL, loading falls through to showPlaceholder,
 * which either hides the cover and repositions the FAB or draws a flat rounded fill, and then
 * resumes the postponed enter transition. Cover clicks are wired only without a header, on resume,
 * and disposed through the lifecycle scope.
 */
package app.detail

import album.AlbumDetails
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.album.details.AlbumDetailsPresenter
import app.album.details.MediaListView
import art.AlbumArtModel
import app.callback3.InvokeCallback
import app.callbacks.EqualizerCallback
import app.helpers.ObservableUtils
import app.helpers.TaskHelpers
import app.core.AppResources
import app.info.view.ActionSupplier
import app.info.view.SubItemInfo
import app.media.AppUtils
import app.media.Release
import app.widgets.ListItem as MetadataModel
import app.metadata.metadataModel
import autodispose2.AutoDispose
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding4.view.clicks
import app.actions.ResourceUtils
import com.bumptech.glide.Glide
import prirelor.gmmp.R
import kotlin.math.roundToInt
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

open class ArtworkPresenter(
  host: MediaListView,
  source: AlbumDetailsPresenter,
  showHeader: Boolean,
  scaleFactor: Float,
) :
  DetailPresenter(host, source, showHeader, scaleFactor) {

  override fun shouldShowBackdrop(): Boolean =
    showHeader

  override fun isFabVisible(): Boolean {
    return true
  }

  /**
   * The base toolbar binding runs only for an album whose checked flag is false, while both
   * metadata views are bound in every case if they exist.
   */
  override fun bindToolbar(album: AlbumDetails) {
    if (!album.checked) {
      super.bindToolbar(album)
    }

    host.topMetadataView?.let { view ->
      val artInfo = if (showHeader) {
        MetadataModel(0).apply {
          setColumns(
            arrayOf<String>(
              "<weight=0.7><align=left><typeface=sans-serif><size=18>%aa%",
              "<weight=0.3><align=right><typeface=sans-serif><size=16><color=sec>%tt% ${ResourceUtils.getString(R.string.item_count)} (%du%)"
            )
          )
        }
      } else {
        metadataModel(
          0,
          "<align=left><typeface=sans-serif><size=18>%aa%",
          "<align=left><typeface=sans-serif><size=18>%ayr%"
        )
      }

      // The model is bound to the album data with the view's text colors before the view receives
      // it.
      artInfo.bind(SubItemInfo(album), view.textColors)
      view.setMetadataModel(artInfo)
    }

    host.bottomMetadataView?.let { view ->
      val lineInfo = MetadataModel(0)
      lineInfo.setLine("<align=left><typeface=sans-serif><size=16><color=sec>%tt% ${ResourceUtils.getString(R.string.item_count)} (%du%)")
      lineInfo.bind(SubItemInfo(album), view.textColors)
      view.setMetadataModel(lineInfo)
    }
  }

  /**
   * When paused, the title adds the year, so a release named "Blue" from 1999 shows "Blue (1999)".
   * Otherwise it shows the name alone. These models are passed to populateViews without being
   * bound to album data.
   */
  override fun bindTitle(release: Release, paused: Boolean) {
    with(host) {
      toolbar.title = if (paused) "${release.name} (${release.year})" else release.name
      topMetadataView?.populateViews(
        if (showHeader) {
          MetadataModel(0).apply {
            setColumns(
              arrayOf<String>(
                "<weight=0.7><align=left><typeface=sans-serif><size=18>%aa%",
                "<weight=0.3><align=right><typeface=sans-serif><size=16><color=sec>%tt% ${ResourceUtils.getString(R.string.item_count)} (%du%)"
              )
            )
          }
        } else {
          metadataModel(
            0,
            "<align=left><typeface=sans-serif><size=18>%aa%",
            "<align=left><typeface=sans-serif><size=18>%ayr%"
          )
        }
      )
      bottomMetadataView?.populateViews(MetadataModel(0).apply {
        setLine("<align=left><typeface=sans-serif><size=16><color=sec>%tt% ${ResourceUtils.getString(R.string.item_count)} (%du%)")
      })
    }
  }

  /**
   * A release without a cover never starts a cover request and shows the placeholder instead.
   */
  final override fun loadCover(release: Release, paused: Boolean) {
    release.coverUrl?.let { uri ->
      val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
      // The radius is xdpi / 160 × 8, rounded. At an xdpi of 320 this gives 16 px, and it falls
      // back to 0 when no resources are available.
      val requestBuilder = with(host) {
        Glide.with(hostContext)
          .load(AlbumArtModel(uri, uri, false))
          .let { builder ->
            if (showHeader) {
              builder.centerCrop()
            } else {
              // 8dp corner radius in pixels
              builder.transform(
                  CenterCrop(),
                  RoundedCorners(AppResources.resources?.let { (it.displayMetrics.xdpi / 160.0f * 8.0f).roundToInt() } ?: 0)
              )
            }
          }
      }
      // The disk cache option and the callback listener are added after the transform chosen
      // above, and only on the path where a cover URL exists.
      requestBuilder.apply(requestOptions)
        .listener(InvokeCallback(ActionSupplier(host, 2)))
        .into(host.coverImageView)
    } ?: showPlaceholder(paused)
  }

  /**
   * Any earlier request on the cover view is cleared first, so a late cover load cannot replace
   * the placeholder.
   */
  final override fun showPlaceholder(paused: Boolean) {
    val context = host.hostContext
    Glide.with(context).clear(host.coverImageView)
    if (paused) {
      // The hidden cover frees its space, so the FAB is repositioned.
      host.coverImageView.setVisibility(View.GONE)
      setFabPosition(true)
    } else {
      Glide.with(host.hostContext)
        .load(ColorDrawable(Color.argb(25, 0, 0, 0)))
        .transform(
            CenterCrop(),
            RoundedCorners(AppResources.resources?.let { (it.displayMetrics.xdpi / 160.0f * 8.0f).roundToInt() } ?: 0)
        )
        .into(host.coverImageView)
    }
    // Runs on both branches, so the enter transition resumes even when the cover is hidden.
    host.startPostponedEnterTransition()
  }

  final override fun bindSubtitle(album: AlbumDetails) {
  }

  /**
   * Only the "BOTTOM" navigation mode zeroes the content view's bottom margin, and any other mode
   * leaves the layout as it is.
   */
  override fun resetBottomMargin() {

    val navMode = source.navigationMode.value
    if (navMode == "BOTTOM") {
      host.contentView.apply {
        layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
          bottomMargin = 0
        }
      }
    }
  }

  final override fun onResumeOwner(lifecycleOwner: LifecycleOwner) {
    // Cover events are only wired without a header, once the cover view exists (the screen
    // resumed). Lifecycle scoping ends them when the screen pauses.
    if (!showHeader) {
      val coverEvents = host.coverImageView.clicks()
      val scopeProvider = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)
      TaskHelpers.emitPair(
        ObservableUtils.identity(EqualizerCallback(this, 6)),
        ObservableUtils.zeroCounter(),
        coverEvents.to(AutoDispose.autoDisposable(scopeProvider))
      )
    }
  }
}
