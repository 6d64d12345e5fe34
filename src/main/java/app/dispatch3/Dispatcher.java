package app.dispatch3;

import app.resource.Resource;
import app.resource.ResourceEntry;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Hands a resource and its entry off for processing, with a listener attached.
 */
public interface Dispatcher {

	/**
	 * Dispatch a {@link Resource}.
	 *
	 * @param resource The resource to dispatch.
	 * @param entry The entry to dispatch with the resource.
	 * @param listener The listener to attach.
	 */
	public abstract void dispatch(Resource resource, ResourceEntry entry,
                                  TransportScheduleCallback listener);

}
