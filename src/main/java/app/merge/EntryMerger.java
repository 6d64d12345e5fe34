/*
 * Collects records keyed by id, or wraps a new EntryStore, depending on the mode given to the
 * constructor. In merge, the first record for an id is stored, and later records with that id have
 * their flags OR-ed into it.
 */
package app.merge;

import app.functions.ActionHandler2;
import app.records.Merger;
import app.records.Record;

import java.util.HashMap;
import java.util.HashSet;

public final class EntryMerger implements Merger {
    /**
     * Its runtime type depends on the mode, and merge casts it to HashMap, so merge works only on
     * mode-1 instances.
     */
    public final Object entries;
    public final Object names;

    // Mode 1 merges records by id; any other mode wraps a fresh store
    public EntryMerger(int i) {
        if (i != 1) {
            EntryStore entryStore = new EntryStore();
            this.entries = entryStore;
            this.names = new ActionHandler2(entryStore, 4);
            return;
        }
        this.entries = new HashMap();
        this.names = new HashSet();
    }

    @Override
    public void merge(Record record) {
        Long l = record.id;
        HashMap hashMap = (HashMap) this.entries;
        Record existing = (Record) hashMap.get(l);
        String str = record.name;
        // The first record seen for an id is kept as the stored object, and only its name is added
        // to the name set.
        if (existing == null) {
            hashMap.put(l, record);
            ((HashSet) this.names).add(str);
            return;
        }
        boolean[] flags = record.flags;
        existing.mergeFlags(flags.length, record.id, str);
        for (int i = 0; i < existing.flags.length; i++) {
            // Flags only ever turn on: existing [true,false] merged with [false,true] becomes
            // [true,true].
            if (flags[i]) {
                existing.flags[i] = true;
            }
        }
    }
}
