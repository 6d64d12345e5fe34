package app.event;

/**
 * The media button setup screen entered or left its edit mode.
 */
public final class EditModeChangedEvent {
}
