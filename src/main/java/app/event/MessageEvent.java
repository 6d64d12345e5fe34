/*
 * Event that carries a message string. The static helpers resolve string resources into that text
 * and post it on the default EventBus. The two formatted variants insert the resolved resource
 * into a template string resource before posting.
 */
package app.event;

import app.actions.ResourceUtils;
import core.AppContext;
import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class MessageEvent {
    public final String message;

    public MessageEvent(String msg) {
        message = msg;
    }

    public static final class MessageHelper {
        public static void showMessage(int i) {
            // The string is resolved through ResourceUtils using the given id, and the posted
            // event is not sticky.
            EventBus.getDefault().post(new MessageEvent(ResourceUtils.getString(i)));
        }

        public static void showFormattedMessage(int i) {
            // When AppContext.resources is null, both the template and its argument become empty,
            // so the message posted is an empty string.
            EventBus.getDefault().post(new MessageEvent(String.format(AppContext.resources != null ? AppContext.resources.getString(R.string.failed_x) : "", new Object[]{AppContext.resources != null ? AppContext.resources.getString(i) : ""})));
        }

        @SuppressWarnings("unused")
        public static void showDefaultMessage(int i) {
            EventBus.getDefault().post(new MessageEvent(String.format(AppContext.resources != null ? AppContext.resources.getString(R.string.success_x) : "", new Object[]{AppContext.resources != null ? AppContext.resources.getString(i) : ""})));
        }
    }
}
