/*
 * Queued task that sets the host's last payload to null in the background; the host must be a
 * PayloadHolder.
 */
package ads.visibility;

import adstate.PayloadHolder;

public final class ResetTask
extends QueuedTask {
    public ResetTask(QueuedTask.Host host) {
        super(host);
    }

    @Override
    public final String doInBackground(Object ... params) {
        ((PayloadHolder)this.host).lastPayload = null;
        return null;
    }
}
