/*
 * Drives the setup screen for one home-screen widget: it shows a live preview of the widget and
 * sends the user's edits to a WidgetConfigPresenter. onCreate reads the widget id from the launch
 * intent and picks a default WidgetConfig from the widget's initial layout. It then attaches the
 * presenter and inflates the presenter's layout. The presenter draws the preview by calling the
 * ColorPickerView methods here, such as setMode, setColors, setCoverArt and setPlaylist. refresh
 * wires the setup controls back to presenter handlers. The five setup buttons, the five preview
 * control buttons and the presenter's button index all share slots 0 to 4.
 */
package prirelor.gmmp.ui.widget

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import art.Artwork as CoverArtModel
import app.avatar.LetterAvatarDrawable
import app.ui.base.PresenterActivity
import app.ui.base.PresenterViewModel
import app.cast2.ReceiverFunction
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.ColorPalette
import com.afollestad.materialdialogs.color.colorChooser
import com.bumptech.glide.Glide
import dialoghost.DialogHost
import app.event.TextHolder
import io.reactivex.rxjava3.disposables.CompositeDisposable as DisposableGroup
import app.events.EventSubscriber.EventSubscriberRegistry
import prirelor.gmmp.R
import prirelor.gmmp.widgets.Widget2x1Provider
import prirelor.gmmp.widgets.Widget2x2Provider
import prirelor.gmmp.widgets.Widget4x1Provider
import prirelor.gmmp.widgets.Widget4x2Provider
import prirelor.gmmp.widgets.Widget4x4Provider
import prirelor.gmmp.widgets.WidgetResize4x1Provider
import app.helpers.DialogColors as DialogHelper
import app.rx.RxUtils
import app.helpers.ViewHelper
import com.bumptech.glide.load.engine.DiskCacheStrategy as CacheStrategy
import com.bumptech.glide.request.RequestOptions as ImageOptions
import app.lifecycle.scope.LifecycleScopes
import app.widgets.ListItem
import app.widgets.WidgetTextFormats as ListItemFactory
import app.rx.CallbackLambdaObserver
import app.info.view.ThemeMode as ListCollector
import scope.ScopedObservable
import seekbarevents.SeekBarEvents
import app.colorpicker.ColorPickerView
import app.media2.AppHelpers2
import support.ScopeHelpers
import app.palette.model.ThemeManager.ThemeManagerFactory
import app.imaging.BlurEffect as BlurTransform
import app.actions.DialogFactory
import app.actions.ResourceUtils
import app.viewbinding.bindView
import viewevents.ViewEvents
import app.widget.WidgetButtonInfo
import app.widget.WidgetConfig
import widgetevents.CheckedChangeObservable
import java.util.ArrayList

/**
 * Implements ColorPickerView, the interface the presenter calls to update the preview. Every view
 * field below is resolved by id through the bindView delegate from the inflated content layout.
 */
class WidgetSetupActivity : PresenterActivity<WidgetConfigPresenter>(),
    ColorPickerView {

    private val widgetContainer: ViewGroup by bindView(R.id.widgetContainer)
    private val widgetSetupLayout: ViewGroup by bindView(R.id.widgetSetupLayout)

    private val wallpaperView: ImageView by bindView(R.id.wallpaperImageView)

    override val toolbar: Toolbar by bindView(R.id.toolbar)

    private val setupButton1: AestheticTintedImageButton by bindView(R.id.setupButton1)
    private val setupButton2: AestheticTintedImageButton by bindView(R.id.setupButton2)
    private val setupButton3: AestheticTintedImageButton by bindView(R.id.setupButton3)
    private val setupButton4: AestheticTintedImageButton by bindView(R.id.setupButton4)
    private val setupButton5: AestheticTintedImageButton by bindView(R.id.setupButton5)

    private val setupBackground: Button by bindView(R.id.setupBackground)
    private val setupMetadata: Button by bindView(R.id.setupEdit)

    private val invertColorsCheckBox: CheckBox by bindView(R.id.invertColorsCheckBox)
    private val opacitySeekBar: SeekBar by bindView(R.id.opacitySeekBar)

    /**
     * Holds the observers created by refresh and is cleared at the start of each refresh, so that
     * only the latest set of subscriptions stays alive.
     */
    private val disposables = DisposableGroup()

    /**
     * Passes any object straight to EventSubscriberRegistry.dispatch and keeps no state of its
     * own.
     */
    fun applyColor(color: Any) {
        EventSubscriberRegistry.dispatch(color)
    }

    /**
     * Turns a setup-button view id into a slot index for bindButton. Any id other than the first
     * four falls into slot 4, so setupButton5 and any unknown id both land there.
     */
    override fun applyColorValue(button: WidgetButtonInfo) {
        bindButton(when (button.id) {
            R.id.setupButton1 -> 0
            R.id.setupButton2 -> 1
            R.id.setupButton3 -> 2
            R.id.setupButton4 -> 3
            else -> 4
        }, button)
    }

    /**
     * Only copies the stored values into the opacity seek bar and the invert check box, so the
     * controls match the presenter's state.
     */
    override fun setAlpha(alpha: Int, invertColors: Boolean) {
        opacitySeekBar.progress = alpha
        invertColorsCheckBox.isChecked = invertColors
    }

    override fun setBackground(drawable: Drawable?) {
        wallpaperView.setImageDrawable(drawable)
    }

    /**
     * The widgetBackground view is looked up on each call, so the colour goes to whichever preview
     * layout setMode inflated last.
     */
    override fun setColor(color: Int) {
        findViewById<ImageView>(R.id.widgetBackground).setBackgroundColor(color)
    }

    /**
     * A button's position in the list is its slot, and each element must be a WidgetButtonInfo or
     * the cast throws. Entries past the fifth all go to slot 4 in bindButton, so the last such
     * entry wins.
     */
    override fun setColors(buttons: ArrayList<*>) {
        buttons.forEachIndexed { i, button ->
            bindButton(i, button as WidgetButtonInfo)
        }
    }

    /**
     * Picks one of four outcomes. If previewMode is false and albumArtImage is 2 or 3, the model
     * is dropped to null. A non-null model loads the cover, blurred when albumArtImage is 1. With
     * a null model, albumArtImage 0 or 1 clears the view, preview mode draws a letter avatar, and
     * any other case hides the view. Example: previewMode false, albumArtImage 2 gives model null,
     * not 0 or 1, no preview, so coverLoaded is false and the view is GONE.
     */
    override fun setCoverArt(cover: CoverArtModel?, songName: String, albumArtImage: Int, previewMode: Boolean) {
        val options = ImageOptions().diskCacheStrategy(CacheStrategy.ALL)
        val model = if (!previewMode && (albumArtImage == 2 || albumArtImage == 3)) null else cover

        val coverLoaded = if (model != null) {
            // model equals cover in this branch, so glideModel() is called on a non-null artwork.
            var glide = Glide.with(this).asBitmap().load(cover?.glideModel()).apply(options)

            if (albumArtImage == 1) {
                // Set up blur transformation
                glide = glide.transform(BlurTransform(30, 5))
            }

            glide.into(getImageView())
            true
        } else if (albumArtImage == 1 || albumArtImage == 0) {
            Glide.with(this).clear(getImageView())
            true
        } else if (previewMode) {
            // The avatar takes its colours from the current theme, so it matches the app palette
            // rather than the cover.
            val theme = ThemeManagerFactory.getInstance(this).colorTheme

            // Generate bitmap
            val coverBitmap = LetterAvatarDrawable(
                    theme.mainPrimaryColor,
                    theme.textPrimaryInverse,
                    2,
                    songName).toBitmap(256, 256)

            // Loads the 256 by 256 generated bitmap into the same album-art view that real covers
            // use.
            Glide.with(this).asBitmap().load(coverBitmap)
                .apply(ImageOptions().diskCacheStrategy(CacheStrategy.NONE)).apply(options)
                .into(getImageView())

            true
        } else {
            false
        }

        // Every branch that loaded or cleared an image leaves the view visible, and only the
        // "nothing to show" case hides it.
        getImageView().visibility = if (coverLoaded) View.VISIBLE else View.GONE
    }

    /**
     * The parameters are not used as fonts here. fontSize becomes the container's
     * matchConstraintPercentWidth and fontName its dimensionRatio string. Nothing changes unless
     * the container's parent is a ConstraintLayout.
     */
    override fun setFontSetting(fontName: String, fontSize: Float) {
        val saveParams = widgetContainer.layoutParams

        if (saveParams is ConstraintLayout.LayoutParams) saveParams.apply {
            matchConstraintPercentWidth = fontSize
            dimensionRatio = fontName
            // The params are assigned back to the container so that the changed constraint values
            // reach the view.
            widgetContainer.layoutParams = this
        }
    }

    /**
     * Replaces the whole preview. The views that setColor, setCoverArt, setPlaylist and bindButton
     * look up by id at call time come from the layout inflated here.
     */
    override fun setMode(modeId: Int) {
        widgetContainer.removeAllViews()
        ViewHelper.inflateLayout(widgetContainer, modeId, true)
    }

    /**
     * First binds the list into bindData, then fills the preview's text rows. Only indices 0 to 3
     * have a text view id, so higher indices are skipped. Example: maxPlaylistSize 4 and lineCount
     * 2 show rows 0 and 1 with the first column of each row, and set rows 2 and 3 to GONE.
     */
    override fun setPlaylist(bindData: ListItem, list: ListCollector,
                             maxPlaylistSize: Int, coverMap: Map<Int, Int>) {
        // Bind data
        bindData.bind(list, coverMap)

        // Bind texts
        (0 until maxPlaylistSize).forEach { i ->
            val textView = when (i) {
                0 -> R.id.widget_text_0
                1 -> R.id.widget_text_1
                2 -> R.id.widget_text_2
                3 -> R.id.widget_text_3
                else -> null
            }?.let { findViewById<TextView>(it) }

            // textView is also null when the inflated preview layout has no view with that id, and
            // then the row is skipped.
            if (textView != null) {
                if (i < bindData.lineCount) {
                    // Apply text
                    textView.text = bindData.getRow(i).getOrNull(0) ?: ""
                    textView.visibility = View.VISIBLE
                } else {
                    textView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Hands the text holder to DialogFactory, which builds and shows the dialog over this
     * activity.
     */
    override fun showDialog(textHolder: TextHolder) {
        DialogFactory.showDialog(this, textHolder)
    }

    /**
     * Passes the dialog and both flags through to DialogHost unchanged.
     */
    fun showDialogFragment(dialog: PresenterViewModel<*>,
                                    allowMultipleDialogs: Boolean,
                                    ignoreNewConfig: Boolean) {
        DialogHost.show(this, dialog, allowMultipleDialogs, ignoreNewConfig)
    }

    /**
     * Always returns true, whatever the state.
     */
    fun shouldShowWallpaper(): Boolean {
        return true
    }

    /**
     * Offers the primary palette and its sub-palette, starting at the current colour. Custom ARGB
     * entry is allowed and the alpha slider is hidden. The chosen dialog and colour go to callback
     * unchanged.
     */
    override fun startColorPicker(color: Int, callback: ReceiverFunction) {
        val dialog = MaterialDialog(this)
        dialog.title(text = ResourceUtils.getString(R.string.select_widget_background_color))

        // Create new instance of color chooser initialized with the current value
        dialog.colorChooser(
            ColorPalette.Primary,
            ColorPalette.PrimarySub,
            initialSelection = color,
            allowCustomArgb = true,
            showAlphaSelector = false,
            selection = { d, c -> callback.invoke(d, c) })

        // OK button
        dialog.positiveButton(R.string.title_ok)

        // Button colours are set before show so the dialog first appears already styled.
        DialogHelper.applyDialogButtonColors(dialog)
        dialog.show()
    }

    // region Boilerplate

    fun getImageView(): ImageView {
        // Looks the album-art view up on every call, so it always refers to the current preview
        // layout.
        return findViewById(R.id.widget_album_art)
    }

    /**
     * The navigation icon closes the screen by calling finish().
     */
    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun refreshContent() {
    }

    /** Puts the close button on the toolbar and the theme's window colour behind the setup. */
    override fun refreshTheme() {
        setupToolbar()
        // Uses the same window-background colour that onCreate sets, so a theme refresh keeps the
        // two in line.
        widgetSetupLayout.setBackgroundColor(ThemeManagerFactory.getInstance(this).colorTheme.windowBackground)
    }

    /**
     * Width and height are in pixels and follow the current rotation. onCreate locks that
     * rotation.
     */
    override fun getScreenSize(): android.util.Size =
        android.util.Size(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)

    /**
     * Reports detached as soon as finish() has been called, not only after destruction.
     */
    override fun isDetached(): Boolean = isFinishing || isDestroyed

    // endregion Boilerplate

    // region Utility

    fun bindButton(i: Int, info: WidgetButtonInfo) {
        // Slot 0 to 3 pick their own preview button, and any other index falls to button 5.
        val buttonView = findViewById<ImageButton>(when (i) {
            0 -> R.id.widget_control_button_1
            1 -> R.id.widget_control_button_2
            2 -> R.id.widget_control_button_3
            3 -> R.id.widget_control_button_4
            else -> R.id.widget_control_button_5
        })
        // A preview button whose visibility is not VISIBLE keeps its earlier icon, tint and
        // description, because they are set only inside the check below.
        buttonView.visibility = info.visibility

        // Bind icon only if the button is visible
        if (info.visibility == View.VISIBLE) {
            buttonView.setImageResource(info.iconId)
            buttonView.imageTintList = ColorStateList.valueOf(info.tint)
            buttonView.contentDescription = info.label
        }

        // Matching button in the setup panel
        val prefsButton = when (i) {
            0 -> setupButton1
            1 -> setupButton2
            2 -> setupButton3
            3 -> setupButton4
            else -> setupButton5
        }

        // Apply icon or clear
        prefsButton.apply {
            when (info.visibility) {
                View.VISIBLE -> setImageResource(info.iconId)
                View.INVISIBLE -> setImageResource(R.drawable.abc_toolbar_optional_selection)
                else -> setImageResource(R.drawable.abc_ic_clear_mtrl_alpha)
            }

            setTintedState(1)
            contentDescription = info.label
        }
    }

    /**
     * Acts only on request code 48297 with RESULT_OK, non-null data and an attached presenter.
     * Anything else, or a missing "metadataSelectModel" extra, leaves the config unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val presenter = presenter
        if (presenter != null && requestCode == 48297 && resultCode == RESULT_OK && data != null) {
            // read tag model from data intent
            val tagModel = data.extras?.getString("metadataSelectModel")

            // If we got a model back
            if (tagModel != null) {
                // Write new model
                presenter.state.config.metadataModel = ListItem(0).apply { parse(tagModel, false) }

                // Redraws the preview so the new metadata model shows at once.
                presenter.refreshPreview()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Locks the current rotation for the rest of the session.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // The holder comes from ViewModelProvider, so it is kept across recreation of this
        // activity. A presenter is created only when the holder has none, and later instances
        // reuse it together with its state.
        val holder = ViewModelProvider(this)[WidgetConfigPresenter.PresenterFactory::class.java]
        if (holder.presenter == null) {
            holder.presenter = WidgetConfigPresenter(applicationContext)
        }

        // finish() only schedules closing, so the code after this if/else still runs when extras
        // are missing.
        val extras = intent.extras
        if (extras != null) {
            holder.presenter?.let { presenter ->
                val state = presenter.state

                // Get widget ID
                state.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

                // Set layout
                val layoutId = AppWidgetManager.getInstance(presenter.context)
                        .getAppWidgetInfo(state.appWidgetId).initialLayout
                // The initial and current layout ids start out equal.
                state.initialLayoutId = layoutId
                state.layoutId = layoutId
                // The default config follows the widget's layout, and any layout not listed gets
                // the 4x4 defaults. The resize 4x1 config is built inline here with a background
                // of black at alpha 127 of 255, which is about half opacity.
                state.config = when (layoutId) {
                    R.layout.widget_2x1_layout -> Widget2x1Provider.ConfigFactory.createDefaultConfig()
                    R.layout.widget_2x2_layout -> Widget2x2Provider.ConfigFactory.createDefaultConfig()
                    R.layout.widget_4x1_constraint_img -> Widget4x1Provider.ConfigFactory.createDefaultConfig()
                    R.layout.widget_resize_4x1_layout -> WidgetConfig(
                            ListItemFactory.getWidgetTextFormat(WidgetResize4x1Provider::class),
                            2,
                            Color.argb(127, 0, 0, 0),
                            arrayListOf(201, 5, 3, 4, 200))
                    R.layout.widget_4x2_layout_img -> Widget4x2Provider.ConfigFactory.createDefaultConfig()
                    else -> Widget4x4Provider.ConfigFactory.createDefaultConfig()
                }
            } ?: finish()
        } else {
            finish()
        }

        // The view is set before setContentView, and the content layout comes from the presenter.
        holder.presenter?.let {
            it.setView(this)
            setContentView(it.layoutResId)
        }

        holder.presenter?.let { attachPresenter(it) }

        // Get storage access
        AppHelpers2.requestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, arrayOf()) {
            presenter?.loadWallpaper()
        }

        window.statusBarColor = Color.TRANSPARENT // Transparent status bar
        // Window-inset handling is applied only on SDK 36 and above.
        if (ResourceUtils.isAtLeastSdk(36)) {
            ViewHelper.setupWindowInsets(widgetSetupLayout)
        }

        widgetSetupLayout.setBackgroundColor(ThemeManagerFactory.getInstance(this).colorTheme.windowBackground)
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
    }

    /**
     * Every setup control uses the same pipeline: an event stream, bound to the activity lifecycle
     * through an auto-dispose scope, fed to a CallbackLambdaObserver that is added to disposables.
     * Clearing first keeps each click from reaching the presenter more than once after repeated
     * calls. Events are dropped while presenter is null.
     */
    override fun refresh() {
        // Clear to remove existing subscription
        disposables.clear()

        // Subscribe to setup control events, bound to the lifecycle
        val button1Clicks = ViewEvents.clicks(setupButton1)
        val button1Scope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        // Setup button 1 reports slot 0. Buttons 2 to 5 below report slots 1 to 4 in the same way.
        val button1OnNext = RxUtils.consumer<Unit> { presenter?.onButtonClicked(0) }
        val button1OnError = RxUtils.errorConsumer()
        val button1Observable = ScopedObservable(button1Clicks, button1Scope.scope)
        val button1Observer = CallbackLambdaObserver(button1OnNext, button1OnError)
        button1Observable.subscribe(button1Observer)
        disposables.add(button1Observer)

        val button2Clicks = ViewEvents.clicks(setupButton2)
        val button2Scope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        val button2OnNext = RxUtils.consumer<Unit> { presenter?.onButtonClicked(1) }
        val button2OnError = RxUtils.errorConsumer()
        val button2Observable = ScopedObservable(button2Clicks, button2Scope.scope)
        val button2Observer = CallbackLambdaObserver(button2OnNext, button2OnError)
        button2Observable.subscribe(button2Observer)
        disposables.add(button2Observer)

        val button3Clicks = ViewEvents.clicks(setupButton3)
        val button3Scope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        val button3OnNext = RxUtils.consumer<Unit> { presenter?.onButtonClicked(2) }
        val button3OnError = RxUtils.errorConsumer()
        val button3Observable = ScopedObservable(button3Clicks, button3Scope.scope)
        val button3Observer = CallbackLambdaObserver(button3OnNext, button3OnError)
        button3Observable.subscribe(button3Observer)
        disposables.add(button3Observer)

        val button4Clicks = ViewEvents.clicks(setupButton4)
        val button4Scope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        val button4OnNext = RxUtils.consumer<Unit> { presenter?.onButtonClicked(3) }
        val button4OnError = RxUtils.errorConsumer()
        val button4Observable = ScopedObservable(button4Clicks, button4Scope.scope)
        val button4Observer = CallbackLambdaObserver(button4OnNext, button4OnError)
        button4Observable.subscribe(button4Observer)
        disposables.add(button4Observer)

        val button5Clicks = ViewEvents.clicks(setupButton5)
        val button5Scope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        val button5OnNext = RxUtils.consumer<Unit> { presenter?.onButtonClicked(4) }
        val button5OnError = RxUtils.errorConsumer()
        val button5Observable = ScopedObservable(button5Clicks, button5Scope.scope)
        val button5Observer = CallbackLambdaObserver(button5OnNext, button5OnError)
        button5Observable.subscribe(button5Observer)
        disposables.add(button5Observer)

        val backgroundClicks = ViewEvents.clicks(setupBackground)
        val backgroundScope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        // A background tap asks the presenter for the background action.
        val backgroundOnNext = RxUtils.consumer<Unit> { presenter?.onBackgroundClicked() }
        val backgroundOnError = RxUtils.errorConsumer()
        val backgroundObservable = ScopedObservable(backgroundClicks, backgroundScope.scope)
        val backgroundObserver = CallbackLambdaObserver(backgroundOnNext, backgroundOnError)
        backgroundObservable.subscribe(backgroundObserver)
        disposables.add(backgroundObserver)

        val metadataClicks = ViewEvents.clicks(setupMetadata)
        val metadataScope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        // A metadata tap goes to the presenter.
        val metadataOnNext = RxUtils.consumer<Unit> { presenter?.onMetadataClicked() }
        val metadataOnError = RxUtils.errorConsumer()
        val metadataObservable = ScopedObservable(metadataClicks, metadataScope.scope)
        val metadataObserver = CallbackLambdaObserver(metadataOnNext, metadataOnError)
        metadataObservable.subscribe(metadataObserver)
        disposables.add(metadataObserver)

        val opacityChanges = SeekBarEvents.changes(opacitySeekBar)
        val opacityScope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        // Forwards each Int progress value from the opacity seek bar to the presenter.
        val opacityOnNext = RxUtils.consumer<Int> { presenter?.onOpacityChanged(it) }
        val opacityOnError = RxUtils.errorConsumer()
        val opacityObservable = ScopedObservable(opacityChanges, opacityScope.scope)
        val opacityObserver = CallbackLambdaObserver(opacityOnNext, opacityOnError)
        opacityObservable.subscribe(opacityObserver)
        disposables.add(opacityObserver)

        val invertChanges = CheckedChangeObservable(invertColorsCheckBox)
        val invertScope = ScopeHelpers.autoDisposable(LifecycleScopes.from(lifecycle))
        // Forwards each checked state of the invert check box as a Boolean to the presenter.
        val invertOnNext = RxUtils.consumer<Boolean> { presenter?.onInvertColorsChanged(it) }
        val invertOnError = RxUtils.errorConsumer()
        val invertObservable = ScopedObservable(invertChanges, invertScope.scope)
        val invertObserver = CallbackLambdaObserver(invertOnNext, invertOnError)
        invertObservable.subscribe(invertObserver)
        disposables.add(invertObserver)
    }

    /**
     * Returns the toolbar itself, just as getToolbarView does.
     */
    fun getActionBarView(): View {
        return toolbar
    }

    fun getToolbarView(): View {
        return toolbar
    }

    /**
     * Always returns false.
     */
    fun isBrowsable(): Boolean {
        return false
    }

    // endregion Utility

    companion object {
        /** The screen's delegated view properties, in declaration order. */
        @JvmField
        val delegatedProperties: Array<kotlin.reflect.KProperty<Any?>> = arrayOf(WidgetSetupActivity::widgetContainer,
                WidgetSetupActivity::widgetSetupLayout, WidgetSetupActivity::wallpaperView, WidgetSetupActivity::toolbar,
                WidgetSetupActivity::setupButton1, WidgetSetupActivity::setupButton2, WidgetSetupActivity::setupButton3,
                WidgetSetupActivity::setupButton4, WidgetSetupActivity::setupButton5, WidgetSetupActivity::setupBackground,
                WidgetSetupActivity::setupMetadata, WidgetSetupActivity::invertColorsCheckBox, WidgetSetupActivity::opacitySeekBar)
    }
}
