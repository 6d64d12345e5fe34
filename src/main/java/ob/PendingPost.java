package ob;

/**
 * An event waiting in a posting queue; the queue role of app.library2.CastSessionHandler links
 * them through next.
 */
public final class PendingPost {
    public Object event;
    public PendingPost next;
}
