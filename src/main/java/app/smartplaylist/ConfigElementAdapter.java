/*
 * Gson serializer and deserializer pair for ConfigElement. It writes each element as an object
 * holding its concrete class name under "type" and its fields under "properties". Reading reverses
 * this by loading that class and letting Gson fill in the fields.
 */
package app.smartplaylist;

import app.support.ErrorLogger;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ConfigElementAdapter implements JsonSerializer<ConfigElement>, JsonDeserializer<ConfigElement> {
	
	@Override
	public JsonObject serialize(ConfigElement obj, Type type, JsonSerializationContext ctx) {
		var src = obj;
		var res = new JsonObject();
		var element = new JsonPrimitive(src.getClass().getName());
		
		res.add("type", element);
		// Serializing with the runtime class rather than the declared type means the subclass's
		// own fields are written.
		JsonElement properties = ctx.serialize(src, src.getClass());
		// A null result is stored as JsonNull, so the "properties" key is present in every output.
		res.add("properties", properties == null ? JsonNull.INSTANCE : properties);
		return res;
	}
	
	@Override
	public ConfigElement deserialize(JsonElement param, Type type, JsonDeserializationContext ctx) {
		if (param instanceof JsonObject res){
			var members = res;
			var name = members.get("type").getAsString();
			var properties = members.get("properties");
			try {
				// Passing false loads the class without running its static initializers.
				// asSubclass throws ClassCastException for a class that does not extend
				// ConfigElement, and that is reported as a JsonParseException like an unknown
				// name.
				var clazz = Class.forName(name, false, ConfigElementAdapter.class.getClassLoader())
						.asSubclass(ConfigElement.class);
				return (ConfigElement) ctx.deserialize(properties, clazz);
			} catch (ClassNotFoundException | ClassCastException cause) {
				throw new JsonParseException("Unknown element type: " + name, cause);
			}
		} else
			ErrorLogger.log("Not a JSON Object: ", param);
		// Input that is not a JSON object is logged and yields null instead of an exception.
		return null;
	}
	
}
