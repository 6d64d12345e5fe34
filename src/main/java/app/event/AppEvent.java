package app.event;

/**
 * Tells the screens that their options menus are out of date: every started presenter rebuilds
 * its toolbar menu (BasePresenter.onEvent).
 */
public final class AppEvent {
}
