package settings;

import kotlin.Lazy;

/**
 * A settings screen's presenter: its state holds the screen's preference (lazily built) and
 * changes is the relay its value is pushed to.
 */
public abstract class SettingsPresenter {
    public Object changes;
    public final State state = new State();

    public static final class State {
        public Lazy<?> preference;
    }
}
