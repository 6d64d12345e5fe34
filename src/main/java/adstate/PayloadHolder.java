package adstate;

import org.json.JSONObject;

import ads.visibility.QueuedTask;

/**
 * Host of the visibility tasks: keeps the last view-hierarchy payload sent to the sessions.
 */
public class PayloadHolder implements QueuedTask.Host {
    public JSONObject lastPayload;
}
