package optional;

import android.content.SharedPreferences;

import com.frybits.rx.preferences.rx3.Rx3Preference;

import java.util.Set;
import java.util.function.Supplier;

import io.reactivex.rxjava3.core.Observable;
import settings.AppPreferences;

/**
 * The program's stored setting: a value under a key of the application's default
 * SharedPreferences, with its default while nothing is stored, that can be read, written and
 * observed. Made with only a default it holds the value in memory.
 * {@link PreferenceStore} makes them for the settings screens and states.
 */
public class Preference2<T> extends Rx3Preference<T> implements Preference<T> {
    private final Supplier<SharedPreferences> store;
    private boolean storedAsText;

    public Preference2(String key, T defaultValue) {
        this(AppPreferences::sharedPreferences, key, defaultValue);
    }

    /** A setting of the given SharedPreferences (asked for when first needed). */
    public Preference2(Supplier<SharedPreferences> store, String key, T defaultValue) {
        super(store, key, defaultValue);
        this.store = store;
    }

    public Preference2(T defaultValue) {
        super(defaultValue);
        this.store = null;
    }

    /** Keeps the value as text, as list settings keep their choice. */
    public void setStoredAsText(boolean storedAsText) {
        this.storedAsText = storedAsText;
    }

    @Override
    public void set(T value) {
        if (storedAsText && store != null && getKey() != null && value != null && !(value instanceof Set)) {
            store.get().edit().putString(getKey(), String.valueOf(value)).apply();
            return;
        }
        super.set(value);
    }

    /** The current value and then each change. */
    public Observable<T> assignment() {
        return asObservable();
    }

    /** The current value and then each change (as assignment). */
    public Observable<T> asFlow() {
        return asObservable();
    }
}
