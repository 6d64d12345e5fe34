package prirelor.gmmp.ui.main

import app.event.TextHolder

/**
 * The events MainPresenter subscribes to or posts. Where the program already has the event class
 * under another name (posted by the screens), the name here points at it.
 */

/** Posted when back leaves a details page, so the page can close its own state first. */
class CloseDetailsEvent

/** Posted before the app shuts down (MusicService stops itself on it). */
class ShutdownEvent

/** Posted sticky when the library scan may start. */
class ScanRequestEvent

/** Asks the main screen to reload the page on top of the backstack. */
class ReloadPageEvent

/** Asks the main screen to show the consent (privacy options) form: the event the settings' privacy row posts. */
typealias ConsentFormEvent = app.event.PrivacyEvent

/** Asks the main screen to request all-files access. */
class StorageAccessRequestEvent

/** Opens the now playing page. */
class ShowNowPlayingEvent

/** The ad configuration changed: the banner is removed and loaded again. */
class AdConfigChangedEvent

/** Asks for the ads to be refreshed. */
class AdsRefreshEvent

/** Asks the main view to refresh itself. */
class RefreshViewEvent

/** Navigates back, as the back key would (the page closes itself: the metadata creator posts it). */
typealias NavigateBackEvent = events.CloseEvent

/** A result code reported to the main screen (11: the settings page is showing). */
class ResultCodeEvent(@JvmField val code: Int)

/**
 * A prompt for the main view: the dialog to show and what runs with the answer (PromptCallback,
 * kind 3, hands the answer to onResult).
 */
class PromptEvent @JvmOverloads constructor(
    @JvmField val payload: TextHolder,
    @JvmField val onResult: ((Any?) -> Unit)? = null
)

/**
 * The screens post their dialogs as these (the dialog events extend TextHolder); text names the
 * screen that shows it, and those without one are shown by the main view.
 */
typealias ShowScreenEvent = app.event.TextHolder

/** A purchase asked for by the settings (product id and plan). */
typealias PurchaseEvent = app.event.BillingFlowEvent

/** An activity to start for a result (request code, intent). */
typealias StartActivityForResultEvent = app.event.ActivityForResultEvent

/** The scan found only a few tracks. */
typealias SmallLibraryWarningEvent = app.event.SmallLibraryEvent

/** A dialog that can be turned off (title, message, preference key, positive action, flag). */
typealias ConfirmDialogEvent = app.event.ShowOptionalDialogEvent
