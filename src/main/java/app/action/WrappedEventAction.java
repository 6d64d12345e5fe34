/*
 * EventAction subtype with no added behavior; it posts its event the same way.
 */
package app.action;

public final class WrappedEventAction extends EventAction {
    public WrappedEventAction(Object obj) {
        super(obj);
    }
}
