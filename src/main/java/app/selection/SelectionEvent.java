package app.selection;

/** Asks every screen to end its selection (the action mode is finished). */
public final class SelectionEvent {
}
