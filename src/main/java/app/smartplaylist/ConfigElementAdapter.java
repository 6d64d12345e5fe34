package app.smartplaylist;

import app.support.ErrorLogger;

import json.DeserializationContext;
import json.Deserializer;
import json.Element;
import json.ElementParseException;
import json.NullElement;
import json.ObjectElement;
import json.PrimitiveElement;
import json.SerializationContext;
import json.Serializer;

import strings.Texts;

import java.lang.reflect.Type;

public final class ConfigElementAdapter implements Serializer<ConfigElement>, Deserializer<ConfigElement> {
	
	@Override
	public ObjectElement serialize(Object obj, Type type, SerializationContext ctx) {
		var src = (ConfigElement)obj;
		var res = new ObjectElement();
		// Records the runtime class, so deserialize can rebuild the concrete subclass.
		var element = new PrimitiveElement(src.getClass().getName());
		
		res.members.put("type", element);
		// Serializes with the concrete class so subclass fields are kept. A null result is stored
		// as NullElement.
		Element properties = ctx.serialize(src, src.getClass());
		res.members.put("properties", properties == null ? NullElement.INSTANCE : properties);
		return res;
	}
	
	@Override
	public ConfigElement deserialize(Element param, Type type, DeserializationContext ctx) {
		if (param instanceof ObjectElement res){
			var members = res.members;
			var name = members.get("type").getAsString();
			var properties = members.get("properties");
			try {
				// Looks the class up without initializing it. asSubclass turns a name of a class
				// that isn't a ConfigElement into the same "Unknown element type" error.
				var clazz = Class.forName(name, false, ConfigElementAdapter.class.getClassLoader())
						.asSubclass(ConfigElement.class);
				return (ConfigElement) ctx.deserialize(properties, clazz);
			} catch (ClassNotFoundException | ClassCastException cause) {
				throw new ElementParseException(Texts.concat("Unknown element type: ", name), cause);
			}
		} else
			ErrorLogger.log("Not a JSON Object: ", param);
		return null;
	}
	
}
