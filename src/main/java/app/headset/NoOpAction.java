/*
 * Does nothing; the router falls back to it when a press has no mapped action.
 */
package app.headset;

public final class NoOpAction implements HeadsetAction {
    @Override
    public final void perform() {
    }
}
