package app.event;

/**
 * Asks the main screen to open the settings.
 */
public final class OpenSettingsEvent {
}
