/*
 * Reads a whole BodyStream into a BodyBuffer, then decodes it to a String. read wires the
 * buffering callback, starts the stream with a ServiceState holding the task and buffer, and
 * chains a parser that runs when the StreamSource task succeeds.
 */
package net.valnelor;

import app.functions.ActionHandler2;

import app.tasks2.ListenableTask;
import app.tasks2.SuccessListener;

import java.nio.charset.Charset;

import app.body.BodyBuffer;
import app.body.BodyStream;

public final class StringBodyParser {
	public StringBodyParser() {
		super();
	}


	public final ListenableTask<String> read(BodyStream stream) {
		String charsetName = stream.getCharset();
		BodyBuffer bodyBuffer = new BodyBuffer();
		StreamSource streamSource = new StreamSource(stream);
		// Set before start, so the callback is in place when the stream begins.
		stream.setCallback(new ActionHandler2(bodyBuffer, 2));
		ServiceState task = new ServiceState();
		task.task = streamSource;
		task.buffer = bodyBuffer;
		stream.start(task);
		SuccessListener parser = new SuccessListener() {
			@Override  // app.tasks2.SuccessListener
			public final void onSuccess(Object object) {
				String text;
				BodyBuffer buffer = (BodyBuffer)object;
				if(charsetName != null) {
					text = buffer.readString(Charset.forName(charsetName));
				}
				else {
					text = buffer.readString(null);
				}
				buffer.close();
				this.onComplete(null, text);
			}
		};
		streamSource.then(parser);
		return parser;
	}
}
