/*
 * Parses a successful String result into a JSONObject and completes with it; malformed text throws
 * JSONException.
 */
package net.valnelor;

import app.tasks2.SuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectParser extends SuccessListener {
	public JsonObjectParser() {
		super();
	}

	@Override  // app.tasks2.SuccessListener
	public final void onSuccess(Object object) throws JSONException {
		this.onComplete(null, new JSONObject(((String)object)));
	}
}
