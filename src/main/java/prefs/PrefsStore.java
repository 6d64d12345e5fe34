/*
 * Implements the DataStore migration hooks over one named SharedPreferences file. shouldMigrate
 * and migrate each recompute the old values through oldValues, and cleanUp, which DataStore runs
 * after the migrated data is written, removes those keys. KeyFilter decides from the current store
 * whether to run, and ValueTransform builds the new Preferences.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.datastore.core.DataMigration;
import androidx.datastore.preferences.core.Preferences;

import datastore.DataStoreKeys;
import datastore.KeyFilter;
import datastore.ValueTransform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Moves the values of a SharedPreferences file (all keys, or the listed ones) into a preferences
 * store when the store is first read, then removes them from the old file (the whole file when
 * it is left empty).
 */
public final class PrefsStore implements DataMigration<Preferences> {
    private final Context context;
    private final String name;
    private final Set<String> keys;
    private final KeyFilter filter;
    private final ValueTransform transform;

    public PrefsStore(Context context, String name, Set<String> keys, KeyFilter filter, ValueTransform transform) {
        this.context = context;
        this.name = name;
        this.keys = keys;
        this.filter = filter;
        this.transform = transform;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Map<String, ?> oldValues() {
        Map<String, ?> all = preferences().getAll();
        // This is an identity check: only the shared ALL_KEYS set itself means every key, so an
        // equal set built elsewhere is filtered key by key.
        if (keys == DataStoreKeys.ALL_KEYS) {
            return all;
        }
        Map<String, Object> chosen = new HashMap<>();
        for (String key : keys) {
            // Keys missing from the file are skipped, so the keys {a, b} over a file holding only
            // a give {a}.
            if (all.containsKey(key)) {
                chosen.put(key, all.get(key));
            }
        }
        return chosen;
    }

    @Override
    public Object shouldMigrate(Preferences current, Continuation<? super Boolean> continuation) {
        // With nothing to move, no migration runs and the filter is never consulted, because &&
        // stops early.
        return !oldValues().isEmpty() && filter.shouldRun(current);
    }

    @Override
    public Object migrate(Preferences current, Continuation<? super Preferences> continuation) {
        return transform.migrate(oldValues(), current);
    }

    @Override
    public Object cleanUp(Continuation<? super Unit> continuation) {
        SharedPreferences.Editor editor = preferences().edit();
        if (keys == DataStoreKeys.ALL_KEYS) {
            editor.clear();
        } else {
            for (String key : keys) {
                editor.remove(key);
            }
        }
        // commit finishes the write before the file may be deleted below.
        editor.commit();
        if (preferences().getAll().isEmpty()) {
            context.deleteSharedPreferences(name);
        }
        return Unit.INSTANCE;
    }
}
