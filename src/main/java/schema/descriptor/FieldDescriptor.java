/*
 * Pairs a field name with properties keyed by Class, with equality and hashing over both fields.
 */
package schema.descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
	public final String name;
	public final Map<Class<?>, Object> properties;

	public FieldDescriptor(String name, Map<Class<?>, Object> map) {
		super();
		this.name = name;
		this.properties = map;
	}

	public static FieldDescriptor of(String name) {
		// of gives a descriptor with an empty, shared property map.
		Map map = Collections.EMPTY_MAP;
		return new FieldDescriptor(name, map);
	}

	@Override
	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		}
		if(!(other instanceof FieldDescriptor)) {
			return false;
		}
		if(!this.name.equals(((FieldDescriptor)other).name) || !this.properties.equals(((FieldDescriptor)other).properties)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Name hash times 31 plus the map hash, so an equal name and map always give equal hashes.
		return this.properties.hashCode() + this.name.hashCode() * 0x1F;
	}

	@Override
	public final String toString() {
		StringBuilder v = new StringBuilder();
		v.append("FieldDescriptor{name=");
		v.append(this.name);
		v.append(", properties=");
		// Prints only the map's values, so property keys do not appear.
		v.append(this.properties.values());
		v.append("}");
		return v.toString();
	}
}
