/*
 * Base for visibility-update tasks. It holds its own copy of the viewable ids, so later changes to
 * the caller's set do not reach it, plus the JSON payload and the timestamp sessions are checked
 * against.
 */
package ads.visibility;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class ViewabilityTask
extends QueuedTask {
    public final HashSet<String> viewableIds;
    public final JSONObject payload;
    public final long timestamp;

    public ViewabilityTask(QueuedTask.Host host, HashSet<String> viewableIds, JSONObject payload, long timestamp) {
        super(host);
        this.viewableIds = new HashSet<String>(viewableIds);
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
