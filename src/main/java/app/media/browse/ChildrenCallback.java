/*
 * Delivers a loaded children list to the client that asked for it. onResult sends the list only if
 * the browser's callbacks map still returns this same callback for that client's binder, so a
 * client that has gone or re-registered gets nothing. When bit 1 of flags is set, the options are
 * applied to the list first. A RemoteException while sending is dropped.
 */
package app.media.browse;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

public final class ChildrenCallback extends MediaBrowserImpl.ResultCallback {
    public final MediaBrowserImpl browser;
    public final MediaBrowserImpl.ServiceCallback callback;
    public final Bundle options;
    public final String parentId;

    public ChildrenCallback(MediaBrowserImpl browser, Object token, MediaBrowserImpl.ServiceCallback callback, String parentId, Bundle options) {
        super(token);
        this.browser = browser;
        this.callback = callback;
        this.parentId = parentId;
        this.options = options;
    }

    @Override // app.media.browse.MediaBrowserImpl.ResultCallback
    public final void onResult(Object result) {
        List items = (List) result;
        MediaBrowserImpl.ServiceMessenger messenger = this.callback.messenger;
        if (this.browser.callbacks.get(messenger.service.getBinder()) != this.callback) {
            if (MediaBrowserImpl.DEBUG) {
            }
            return;
        }
        try {
            if ((this.flags & 1) != 0) {
                items = MediaBrowserImpl.applyOptions(items, this.options);
            }
            messenger.sendResult(this.parentId, items, this.options);
        } catch (RemoteException ignored) {
        }
    }
}
