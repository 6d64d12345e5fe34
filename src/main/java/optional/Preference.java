package optional;

import values.MutableValue;

/** A stored setting: a value kept under a key, read and replaced through {@link MutableValue}. */
public interface Preference<T> extends MutableValue<T> {
    String getKey();
}
