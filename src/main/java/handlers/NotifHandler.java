package handlers;

import app.notification.NotifUpdate;

/** Something that acts on a notification update. */
public interface NotifHandler {
    void handle(NotifUpdate notifUpdate);
}
