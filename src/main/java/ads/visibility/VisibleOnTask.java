/*
 * Sends the hierarchy payload to viewable ad sessions only when it differs from the last payload
 * recorded on the host. The background step compares and records the payload. onPostExecute marks
 * matching sessions AD_STATE_VISIBLE and dispatches setNativeViewHierarchy to their web views.
 */
package ads.visibility;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;

import adsession.AdEvent;

import adbridge.SessionRegistry;
import adbridge.WebBridge;

import org.json.JSONObject;

import app.web.WebSessionBase;

import util.JsonUtils;

import adstate.PayloadHolder;

public final class VisibleOnTask
extends ViewabilityTask {
    public VisibleOnTask(QueuedTask.Host host, HashSet<String> viewableIds, JSONObject payload, long timestamp) {
        super(host, viewableIds, payload, timestamp);
    }

    @Override
    public final void onPostExecute(String result) {
        WebSessionBase session;
        // A null result means the payload matched the last one, so no session is updated; super
        // still runs so the queue advances.
        if (!TextUtils.isEmpty(result)) {
            SessionRegistry sessionRegistry = SessionRegistry.instance;
            if (sessionRegistry != null) {
                for (AdEvent event : Collections.unmodifiableCollection(sessionRegistry.sessions)) {
                    // Unlike VisibleOffTask there is no check on the current state, so sessions
                    // that are already visible and have no newer event also receive the changed
                    // payload.
                    if (!this.viewableIds.contains(event.id) || this.timestamp < (session = event.session).eventTime) continue;
                    session.adState = WebSessionBase.AdState.AD_STATE_VISIBLE;
                    WebBridge.instance.dispatch(session.getWebView(), "setNativeViewHierarchy", result, session.sessionId);
                }
            }
        }
        super.onPostExecute(result);
    }

    @Override
    public final String doInBackground(Object ... params) {
        PayloadHolder payloadHolder = (PayloadHolder)this.host;
        JSONObject previous = payloadHolder.lastPayload;
        JSONObject current = this.payload;
        // Nothing to send when the hierarchy is unchanged since the last run
        if (JsonUtils.jsonEquals(current, previous)) {
            return null;
        }
        // Once recorded, an identical later payload is skipped until a ResetTask sets lastPayload
        // back to null.
        payloadHolder.lastPayload = current;
        return current.toString();
    }
}
