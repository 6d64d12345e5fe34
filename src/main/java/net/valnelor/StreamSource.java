/*
 * Wraps a BodyStream in a Task producing a BodyBuffer; cancelling the task closes the stream.
 */
package net.valnelor;

import app.tasks2.Task;

import app.body.BodyBuffer;
import app.body.BodyStream;

public final class StreamSource extends Task<BodyBuffer> {
	public final BodyStream stream;

	public StreamSource(BodyStream stream) {
		super();
		this.stream = stream;
	}

	@Override  // app.tasks2.Task
	public final void onCancelled() {
		this.stream.close();
	}
}
