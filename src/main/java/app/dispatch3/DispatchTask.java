package app.dispatch3;

import app.resource.Resource;
import app.resource.ResourceEntry;

import com.google.android.datatransport.TransportScheduleCallback;

import java.util.logging.Level;

/**
 * Keeps one event and schedules its sending (inside the dispatcher's guard, so both happen
 * together), then tells the listener how it went.
 */
public final class DispatchTask implements Runnable {
    public final DispatcherImpl dispatcher;
    public final Resource resource;
    public final TransportScheduleCallback listener;
    public final ResourceEntry entry;

    public DispatchTask(DispatcherImpl dispatcher, Resource resource, TransportScheduleCallback listener, ResourceEntry entry) {
        this.dispatcher = dispatcher;
        this.resource = resource;
        this.listener = listener;
        this.entry = entry;
    }

    @Override
    public void run() {
        try {
            dispatcher.listeners.supply(new PurchaseConsumer(dispatcher, resource, entry));
            listener.onSchedule(null);
        } catch (Exception e) {
            DispatcherImpl.logger.log(Level.WARNING, "Error scheduling event " + e.getMessage());
            listener.onSchedule(e);
        }
    }
}
