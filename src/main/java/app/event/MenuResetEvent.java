package app.event;

/** Posted when a menu host without a fragment tag starts: the toolbar menu is built again. */
public final class MenuResetEvent {
}
