package dispatch;

/**
 * Hands a callback to the handler that delivers it; SearchHelpers is such a handler.
 */
public class Dispatcher {

    /** Delivers a callback for a dispatcher; flag tells whether it runs at once. */
    public interface Handler {
        void handle(Callback callback, Dispatcher dispatcher, boolean flag);
    }

    /** Gets the dispatcher it was delivered for. */
    public interface Callback {
        void deliver(Dispatcher dispatcher);
    }
}
