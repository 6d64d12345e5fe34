/*
 * Stateless event whose instances all equal one another and all share the hash 1231.
 */
package app.event;

public final class DrawerEvent {
    public DrawerEvent(){}
    /**
     * The int argument is discarded, so this builds the same event as the no-argument constructor.
     */
    public DrawerEvent(int ignore){ }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof DrawerEvent;
    }
    @Override
    public int hashCode() {
        return 1231;
    }
    @Override
    public String toString() {
        return "DrawerEvent(open=true)";
    }
}
