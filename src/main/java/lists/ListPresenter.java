package lists;

/** A list screen's presenter: its view (null while none is bound) and the list's view mode. */
public abstract class ListPresenter {
    public ListScreen view;
    public final State state = new State();

    public static final class State {
        public final Config config = new Config();
    }

    public static final class Config {
        /** The list's view mode. */
        public int mode;
    }
}
