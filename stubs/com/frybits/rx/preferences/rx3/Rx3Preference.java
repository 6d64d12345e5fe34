// Stand-in for Frybits rx-preferences (RxJava 3 flavour): one typed value kept under a key in SharedPreferences, read, written and observed.
package com.frybits.rx.preferences.rx3;

import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * A value of type T (Boolean, Integer, Long, Float, String or a Set of String) under a key of a
 * SharedPreferences; the default is returned while nothing is stored. Without a key the value is
 * kept in memory only. The observable gives the current value at once and then every change.
 */
public class Rx3Preference<T> {
    private static final Set<SharedPreferences.OnSharedPreferenceChangeListener> LIVE_LISTENERS = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Supplier<SharedPreferences> store;
    private final String key;
    private final T defaultValue;
    private T memoryValue;
    private boolean memorySet;
    private final java.util.List<Runnable> memoryListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A stored preference; the SharedPreferences is asked for when first needed. */
    public Rx3Preference(Supplier<SharedPreferences> store, String key, T defaultValue) {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
        this.memoryValue = defaultValue;
    }

    public Rx3Preference(SharedPreferences preferences, String key, T defaultValue) {
        this(() -> preferences, key, defaultValue);
    }

    /** A value kept in memory only. */
    public Rx3Preference(T defaultValue) {
        this((Supplier<SharedPreferences>) null, null, defaultValue);
    }

    private SharedPreferences preferences() {
        return key == null || store == null ? null : store.get();
    }

    public String getKey() {
        return key;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public boolean isSet() {
        SharedPreferences prefs = preferences();
        return prefs == null ? memorySet : prefs.contains(key);
    }

    @SuppressWarnings("unchecked")
    public T get() {
        SharedPreferences prefs = preferences();
        if (prefs == null) {
            return memoryValue;
        }
        Map<String, ?> all = prefs.getAll();
        Object stored = all.get(key);
        if (stored == null) {
            return defaultValue;
        }
        Object value = convert(stored, defaultValue);
        return value == null ? defaultValue : (T) value;
    }

    public void set(T value) {
        SharedPreferences prefs = preferences();
        if (prefs == null) {
            memoryValue = value;
            memorySet = true;
            for (Runnable listener : memoryListeners) {
                listener.run();
            }
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        Object v = value instanceof Number && defaultValue instanceof Number ? convert(value, defaultValue) : value;
        if (v == null) {
            editor.remove(key);
        } else if (!(v instanceof Set) && prefs.getAll().get(key) instanceof String) {
            // a value kept as text (as list settings keep theirs) stays text
            editor.putString(key, String.valueOf(v));
        } else if (v instanceof Boolean) {
            editor.putBoolean(key, (Boolean) v);
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            editor.putInt(key, ((Number) v).intValue());
        } else if (v instanceof Long) {
            editor.putLong(key, (Long) v);
        } else if (v instanceof Float || v instanceof Double) {
            editor.putFloat(key, ((Number) v).floatValue());
        } else if (v instanceof Set) {
            Set<String> strings = new LinkedHashSet<>();
            for (Object o : (Set<?>) v) {
                strings.add(String.valueOf(o));
            }
            editor.putStringSet(key, strings);
        } else {
            editor.putString(key, String.valueOf(v));
        }
        editor.apply();
    }

    public T getValue() {
        return get();
    }

    public void setValue(T value) {
        set(value);
    }

    public void delete() {
        SharedPreferences prefs = preferences();
        if (prefs == null) {
            set(defaultValue);
            memorySet = false;
            return;
        }
        prefs.edit().remove(key).apply();
    }

    /** The current value, then each new one. */
    public Observable<T> asObservable() {
        return Observable.create(emitter -> {
            SharedPreferences prefs = preferences();
            if (prefs == null) {
                Runnable listener = () -> emitter.onNext(get());
                memoryListeners.add(listener);
                emitter.setCancellable(() -> memoryListeners.remove(listener));
            } else {
                SharedPreferences.OnSharedPreferenceChangeListener listener = (p, changed) -> {
                    if (changed == null || changed.equals(key)) {
                        emitter.onNext(get());
                    }
                };
                // SharedPreferences keeps its listeners weakly; the subscription keeps this one alive.
                LIVE_LISTENERS.add(listener);
                prefs.registerOnSharedPreferenceChangeListener(listener);
                emitter.setCancellable(() -> {
                    prefs.unregisterOnSharedPreferenceChangeListener(listener);
                    LIVE_LISTENERS.remove(listener);
                });
            }
            emitter.onNext(get());
        });
    }

    /** Stores each value it is given. */
    public Consumer<T> asConsumer() {
        return this::set;
    }

    /** A stored value read back as the type of the default (numbers and texts are converted). */
    private static Object convert(Object stored, Object like) {
        if (like == null || like.getClass().isInstance(stored)) {
            return stored;
        }
        try {
            if (like instanceof Integer) {
                return stored instanceof Number ? ((Number) stored).intValue() : Integer.valueOf(String.valueOf(stored).trim());
            }
            if (like instanceof Long) {
                return stored instanceof Number ? ((Number) stored).longValue() : Long.valueOf(String.valueOf(stored).trim());
            }
            if (like instanceof Float) {
                return stored instanceof Number ? ((Number) stored).floatValue() : Float.valueOf(String.valueOf(stored).trim());
            }
            if (like instanceof Double) {
                return stored instanceof Number ? ((Number) stored).doubleValue() : Double.valueOf(String.valueOf(stored).trim());
            }
            if (like instanceof Boolean) {
                return Boolean.valueOf(String.valueOf(stored).trim());
            }
            if (like instanceof String) {
                return String.valueOf(stored);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return stored;
    }
}
