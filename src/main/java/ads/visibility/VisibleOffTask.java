/*
 * Sends the serialized hierarchy payload to ad sessions that become not visible. The background
 * step only turns the payload into a string. onPostExecute marks each matching session
 * AD_STATE_NOTVISIBLE and dispatches setNativeViewHierarchy to its web view, then lets the queue
 * move on.
 */
package ads.visibility;

import java.util.Collections;
import java.util.HashSet;

import adsession.AdEvent;

import adbridge.SessionRegistry;
import adbridge.WebBridge;

import org.json.JSONObject;

import app.web.WebSessionBase;

public final class VisibleOffTask
extends ViewabilityTask {
    public VisibleOffTask(QueuedTask.Host host, HashSet<String> viewableIds, JSONObject payload, long timestamp) {
        super(host, viewableIds, payload, timestamp);
    }

    @Override
    public final void onPostExecute(String result) {
        WebSessionBase session;
        SessionRegistry sessionRegistry = SessionRegistry.instance;
        if (sessionRegistry != null) {
            for (AdEvent event : Collections.unmodifiableCollection(sessionRegistry.sessions)) {
                // Skips sessions not listed as viewable, sessions whose eventTime is later than
                // this task's timestamp, and sessions already marked not visible, so a hidden
                // session is not sent the payload again.
                if (!this.viewableIds.contains(event.id) || this.timestamp < (session = event.session).eventTime || session.adState == WebSessionBase.AdState.AD_STATE_NOTVISIBLE) continue;
                session.adState = WebSessionBase.AdState.AD_STATE_NOTVISIBLE;
                WebBridge.instance.dispatch(session.getWebView(), "setNativeViewHierarchy", result, session.sessionId);
            }
        }
        super.onPostExecute(result);
    }

    @Override
    public final String doInBackground(Object ... params) {
        return this.payload.toString();
    }
}
