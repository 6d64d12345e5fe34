/*
 * Builds and pushes home-screen widget layouts for a music player. System widget callbacks post a
 * WidgetUpdateEvent carrying the provider class and widget ids. Widget states later pushed into
 * updateSubject are turned into RemoteViews on an IO thread. There, the saved per-widget JSON
 * config picks the layout, control buttons, metadata text lines, album art and background colour.
 * The finished views are applied on the main thread through AppWidgetManager. Subclasses supply
 * the layout id, image size, default config JSON and number of text views.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import app.avatar.LetterAvatarDrawable
import com.bumptech.glide.load.engine.DiskCacheStrategy as CacheStrategy
import app.actions.ResourceUtils
import app.dispatch3.MediaHelpers
import app.compat.MiscUtilsKt as ColorTools
import app.helpers.LogTagged
import app.helpers.ObservableUtils
import com.bumptech.glide.request.RequestOptions as LoadOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import app.imaging.BlurEffect
import com.google.gson.Gson
import autodispose2.autoDispose
import app.helpers.safeConsumer
import app.logging.logErrors
import app.media.Track2
import app.palette.model.ThemeManager
import settings.AppPreferences
import org.greenrobot.eventbus.EventBus as EventDispatcher
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import app.events.EventSubscriber
import app.rx.subjects.MulticastSubject
import app.info.view.TrackMetadata
import com.bumptech.glide.Glide
import prirelor.gmmp.R
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.main.MainActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

abstract class AbstractWidgetProvider : AppWidgetProvider(),
    LogTagged, EventSubscriber {

	companion object {
		const val NO_FLAGS = 0
	}

	// Shows the background colour and opens the app when clicked
	val backgroundImageId = R.id.widgetBackground

	val controlViewIds: List<Int> = listOf(R.id.widget_control_button_1, R.id.widget_control_button_2, R.id.widget_control_button_3, R.id.widget_control_button_4, R.id.widget_control_button_5)

	/**
	 * A PublishSubject keeps nothing, so updateWidgets must already have subscribed before states
	 * are pushed here, or those states are lost.
	 */
	val updateSubject: PublishSubject<WidgetState> = PublishSubject.create()

	val disposables = MulticastSubject()

	fun getRxLifecycle(): MulticastSubject = disposables

	/**
	 * Used as both width and height of the album art target and of the letter avatar bitmap.
	 */
	abstract fun getImageSize(config: WidgetConfig): Int

	abstract fun getDefaultConfig(): String

	abstract fun getLayoutId(config: WidgetConfig): Int

	abstract fun getTextViewCount(): Int

	/**
	 * Looks up every widget id of this provider class through its component name and posts one
	 * update request for all of them, so newly enabled widgets get drawn.
	 */
	final override fun onEnabled(context: Context?) {
		super.onEnabled(context)

		if (context == null) return
		val appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(ComponentName(context, javaClass))
		EventDispatcher.getDefault().post(WidgetUpdateEvent(
				providerClass = this::class,
				appWidgetIds = appWidgetIds.toList()))
	}

	/**
	 * A null context returns before the base class sees the broadcast.
	 */
	final override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null) return
		super.onReceive(context, intent)
	}

	final override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
			appWidgetIds: IntArray) {
		super.onUpdate(context, appWidgetManager, appWidgetIds)
		EventDispatcher.getDefault().post(WidgetUpdateEvent(
				providerClass = this::class,
				appWidgetIds = appWidgetIds.toList()))
	}

	/**
	 * Each state emitted after this call is rebuilt into one widget's RemoteViews. Every call adds
	 * another subscription, so each later state would be built once per call.
	 */
	fun updateWidgets() {
		val observable = updateSubject
				.observeOn(Schedulers.io())
				.map { state ->
					val preferences = AppPreferences.getPreferences()
					val keyBase = state.widgetId
					// Config is stored as JSON under widget_config_<widgetId>, and a missing key
					// falls back to the subclass default. A malformed string makes fromJson throw
					// inside map, which ends the stream through onError.
					val json = preferences.getString("widget_config_$keyBase", getDefaultConfig())
					val config: WidgetConfig = Gson().fromJson(json, WidgetConfig::class.java)
					val context = state.context

					// Auto colour
					if (config.backgroundType == 3) {
						val autoColor = ThemeManager.ThemeManagerFactory.getInstance(context).colorTheme.windowBackground
						// Keeps the configured alpha and takes the RGB from the theme, so
						// 0x80FFFFFF with a window background of 0xFF202020 gives 0x80202020.
						config.backgroundColor = Color.argb(
								config.backgroundColor shr 24 and 0xff,
								autoColor shr 16 and 0xff,
								autoColor shr 8 and 0xff,
								autoColor and 0xff)
					}

					// Widget layout id
					val layoutId = getLayoutId(config)
					// These layouts always show the art view
					val useAnimation = layoutId == R.layout.widget_4x1_constraint_img || layoutId == R.layout.widget_4x2_layout_img || layoutId == R.layout.widget_resize_4x1_layout

					val packageName = context.packageName
					val views = RemoteViews(packageName, layoutId)

					// -2 hides a control, -1 keeps its space but makes it invisible
					val eventViews = controlViewIds.zip(config.controlEvents)
							.map { (id, event) ->
								val color = if (config.invertColors) Color.BLACK else Color.WHITE
								// Only visible controls get an icon from MediaHelpers. Hidden ones
								// store the event number in the image slot, which is never drawn
								// because the loop below skips non-visible items.
								when (event) {
									-2 -> ListItem(id, event, event, color, View.GONE)
									-1 -> ListItem(id, event, event, color, View.INVISIBLE)
									else -> ListItem(id, MediaHelpers.getCommandIcon(event), event, color, View.VISIBLE)
								}
							}
							.map { item ->
								when (item.command) {
									// The play/pause control shows the pause icon only when
									// playState is 2.
									3 -> if (state.playState == 2) {
										ListItem(item.viewId, R.drawable.ic_pause, 3, item.imageColorFilter, item.visibility)
									} else {
										ListItem(item.viewId, R.drawable.ic_play, 3, item.imageColorFilter, item.visibility)
									}
									// Command 200 takes its icon from repeatState: values 1, 2 and
									// 3 select distinct icons in the accent colour, and any other
									// value gives the plain shuffle icon in the normal tint.
									200 -> {
										val activeColor = ThemeManager.ThemeManagerFactory.getInstance(context).colorTheme.mainAccentColor
										when (state.repeatState) {
											1 -> ListItem(item.viewId, R.drawable.ic_shuffle, 200, activeColor, item.visibility)
											2 -> ListItem(item.viewId, R.drawable.ic_auto_dj, 200, activeColor, item.visibility)
											3 -> ListItem(item.viewId, R.drawable.ic_shuffle_albums, 200, activeColor, item.visibility)
											else -> ListItem(item.viewId, R.drawable.ic_shuffle, 200, item.imageColorFilter, item.visibility)
										}
									}
									// Command 201 takes its icon from shuffleState: values 1 and 2
									// select repeat icons in the accent colour, and anything else
									// gives the plain repeat icon in the normal tint.
									201 -> {
										val activeColor = ThemeManager.ThemeManagerFactory.getInstance(context).colorTheme.mainAccentColor
										when (state.shuffleState) {
											1 -> ListItem(item.viewId, R.drawable.ic_repeat, 201, activeColor, item.visibility)
											2 -> ListItem(item.viewId, R.drawable.ic_repeat_one, 201, activeColor, item.visibility)
											else -> ListItem(item.viewId, R.drawable.ic_repeat, 201, item.imageColorFilter, item.visibility)
										}
									}
									else -> item
								}
							}

					for (item in eventViews) {
						views.setViewVisibility(item.viewId, item.visibility)
						if (item.visibility == View.VISIBLE) {
							val intent = Intent(context, MusicService::class.java)
							intent.action = "prirelor.gmmp.ui.widget.command." + item.command
							intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, keyBase)
							intent.putExtra("command", item.command)

							// All buttons of one widget share the widget id as request code, but
							// each command has its own action, so each button keeps a separate
							// PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras. From O
							// onward the service is started as a foreground service.
							val pendingIntent = when {
								ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.O) -> PendingIntent.getForegroundService(context, keyBase, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
								ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.M) -> PendingIntent.getService(context, keyBase, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
								else -> PendingIntent.getService(context, keyBase, intent, PendingIntent.FLAG_UPDATE_CURRENT)
							}

							views.setOnClickPendingIntent(item.viewId, pendingIntent)
							views.setImageViewResource(item.viewId, item.imageId)
							views.setInt(item.viewId, "setColorFilter", item.imageColorFilter)
							views.setContentDescription(item.viewId, item.getContentDescription())
						}
					}

					// Metadata text
					val track = state.track
					// A missing current or next track becomes Track2(-1L), so the metadata model
					// always receives a track.
					val currentTrack = track ?: Track2(-1L)
					val trackMetadata = TrackMetadata(currentTrack, state.nextTrack ?: Track2(-1L), state.queueState.first, state.queueState.second)
					val metadataModel = config.metadataModel
					val invertColors = config.invertColors
					val primaryTextColor = if (invertColors) Color.BLACK else Color.WHITE
					// Secondary text is black at 54% alpha on inverted widgets, otherwise white at
					// 70%.
					val secondaryAlpha: Float
					val secondaryBase: Int
					if (invertColors) {
						secondaryAlpha = 0.54F
						secondaryBase = Color.BLACK
					} else {
						secondaryAlpha = 0.7F
						secondaryBase = Color.WHITE
					}
					val secondaryTextColor = ColorTools.withAlpha(secondaryBase, secondaryAlpha)
					val colors = ThemeManager.ThemeManagerFactory.getInstance(context).colorTheme
					metadataModel.update(trackMetadata, mapOf(
							android.R.attr.textColorPrimary to primaryTextColor,
							android.R.attr.textColorSecondary to secondaryTextColor,
							android.R.attr.colorAccent to colors.mainAccentColor,
							android.R.attr.colorPrimary to colors.mainPrimaryColor,
							android.R.attr.colorPrimaryDark to colors.playingPrimaryDark))

					val textViewCount = getTextViewCount()
					for (line in 0 until textViewCount) {
						val textViewId = when (line) {
							1 -> R.id.widget_text_1
							2 -> R.id.widget_text_2
							3 -> R.id.widget_text_3
							else -> R.id.widget_text_0
						}
						// Text views past the model's line count are hidden, and a row with no
						// entries shows as empty text.
						if (line < metadataModel.lineCount) {
							views.setTextViewText(textViewId, metadataModel.getRow(line).getOrNull(0) ?: "")
							views.setViewVisibility(textViewId, View.VISIBLE)
						} else {
							views.setViewVisibility(textViewId, View.GONE)
						}
					}

					// Album art
					val imageSize = getImageSize(config)

					val appWidgetIds = intArrayOf(keyBase)

					// The Glide target writes the loaded bitmap into the art view and pushes these
					// views to this one widget id.
					val widget = AppWidgetTarget(state.context, imageSize, imageSize, R.id.widget_album_art, views, *appWidgetIds)
					val requestOptions = LoadOptions().diskCacheStrategy(CacheStrategy.ALL)
					val backgroundType = config.backgroundType
					// There is no art when there is no track, or when a layout that can hide art
					// uses background type 2 or 3. For example, a plain layout with type 2 gets
					// null here and ends in the GONE branch.
					val artPath = if (!useAnimation && (backgroundType == 2 || backgroundType == 3) || track == null) null else track.artPath

					val artVisibility: Int
					// artPath only decides whether to load, and the image itself comes from
					// state.albumArt.
					if (artPath != null) {
						var request = Glide.with(context)
								.asBitmap()
								.load(state.albumArt)
								.apply(requestOptions)
						// Blurred art as background
						if (backgroundType == 1) {
							// Background type 1 blurs the art so it can serve as the background.
							request = request.transform(BlurEffect(30, 5))
						}
						request.into(widget)
						artVisibility = View.VISIBLE
					} else if (backgroundType == 1 || backgroundType == 0) {
						// With no art, types 0 and 1 keep the view visible but clear its bitmap.
						views.setImageViewBitmap(R.id.widget_album_art, null)
						artVisibility = View.VISIBLE
					} else if (!useAnimation) {
						artVisibility = View.GONE
					} else {
						// No art: draw a letter avatar instead
						val avatarColors = ThemeManager.ThemeManagerFactory.getInstance(context).colorTheme
						// With no track, the avatar gets an empty label.
						val avatarText = track?.displayName ?: ""
						val avatar = LetterAvatarDrawable(avatarColors.mainPrimaryColor, avatarColors.textPrimaryInverse, 2, avatarText)
						Glide.with(context)
								.asBitmap()
								.load(avatar.toBitmap(imageSize, imageSize))
								.apply(LoadOptions().diskCacheStrategy(CacheStrategy.NONE))
								.apply(requestOptions)
								.into(widget)
						artVisibility = View.VISIBLE
					}
					views.setViewVisibility(R.id.widget_album_art, artVisibility)

					// Background colour
					val backgroundColor = config.backgroundColor
					// The background view shows a 2x2 bitmap filled with the configured colour. If
					// creating it throws, null is set, which clears the image.
					val background = try {
						Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
								.also { Canvas(it).drawColor(backgroundColor) }
					} catch (e: Exception) {
						null
					}
					views.setImageViewBitmap(backgroundImageId, background)

					// Tapping the background opens MainActivity. Request code 0 is the same for
					// every widget, so all widgets reuse one PendingIntent.
					val activity = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java),
							if (ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.M)) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT)
					views.setOnClickPendingIntent(backgroundImageId, activity)

					Pair(state, views)
				}
				.observeOn(AndroidSchedulers.mainThread())
				// RemoteViews are only applied here, on the main thread, through the safeConsumer
				// wrapper.
				val onNext = safeConsumer { (state, views): Pair<WidgetState, RemoteViews> ->
			AppWidgetManager.getInstance(state.context).updateAppWidget(state.widgetId, views)
		}
		val onError = logErrors()
		// The subscription is tied to disposables through autoDispose, and stream errors go to
		// logErrors.
		observable.autoDispose(disposables)
				.subscribe(onNext, onError)
	}
}
