// Stand-in for simple-stack (com.zhuinden:simple-stack, not served): a history of keys that
// changes through one StateChanger at a time. Navigation asked for while a change is running, or
// while no StateChanger is attached, is queued and run in order once one can be delivered.
package com.zhuinden.simplestack;

import android.os.Parcelable;

import com.zhuinden.statebundle.StateBundle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Backstack implements Bundleable {
    private static final String HISTORY_KEY = "simpleStack_history";

    private List<Object> history = Collections.emptyList();
    private boolean setUp;
    private boolean initialized;
    private StateChanger stateChanger;
    private StateChanger lastStateChanger;
    private final ArrayDeque<PendingChange> queue = new ArrayDeque<>();
    private PendingChange running;

    private static final class PendingChange {
        final List<Object> newKeys;
        final int direction;
        final boolean initialization;

        PendingChange(List<Object> newKeys, int direction, boolean initialization) {
            this.newKeys = newKeys;
            this.direction = direction;
            this.initialization = initialization;
        }
    }

    public Backstack() {
    }

    /** The navigation core that holds the history (a view of this backstack). */
    public final Core core = new Core();

    public final class Core {
        /** The core is ready as soon as the backstack exists. */
        public void ensureInitialized() {
        }

        public List<Object> getHistory() {
            return new ArrayList<Object>(history);
        }

        public void setHistory(List<?> newHistory, int direction, boolean initialization, boolean force) {
            Backstack.this.setHistory(newHistory, direction);
        }
    }

    /** Sets the initial keys. Keys restored by fromBundle before this call win. */
    public void setup(List<?> initialKeys) {
        if (initialKeys == null || initialKeys.isEmpty()) {
            throw new IllegalArgumentException("Initial key list should contain at least one element");
        }
        if (!setUp) {
            history = new ArrayList<Object>(initialKeys);
            setUp = true;
        }
    }

    public void checkSetUp(String message) {
        if (!setUp) {
            throw new IllegalStateException(message);
        }
    }

    /** The current history: the keys of the last completed state change. */
    public <K> History<K> getHistory() {
        @SuppressWarnings("unchecked") List<K> keys = (List<K>) history;
        return History.from(keys);
    }

    /** The top of the current history, or null when nothing is set up yet. */
    public <K> K top() {
        if (history.isEmpty()) {
            return null;
        }
        @SuppressWarnings("unchecked") K top = (K) history.get(history.size() - 1);
        return top;
    }

    public boolean hasStateChanger() {
        return stateChanger != null;
    }

    /**
     * Attaches the changer. Each attach delivers the current history as a REPLACE change from an
     * empty history (the initial history on the first one), so the changer shows it again; queued
     * changes follow. reattachStateChanger delivers only what is queued.
     */
    public void setStateChanger(StateChanger stateChanger) {
        attach(stateChanger);
        if (initialized && running == null && queue.isEmpty()) {
            queue.add(new PendingChange(new ArrayList<>(history), StateChange.REPLACE, true));
        }
        runNext();
    }

    private void attach(StateChanger stateChanger) {
        checkSetUp("A backstack must be set up before a state changer is set.");
        if (stateChanger == null) {
            throw new NullPointerException("New state changer cannot be null");
        }
        this.stateChanger = stateChanger;
        this.lastStateChanger = stateChanger;
        if (!initialized && running == null) {
            boolean queued = false;
            for (PendingChange change : queue) {
                if (change.initialization) {
                    queued = true;
                    break;
                }
            }
            if (!queued) {
                queue.addFirst(new PendingChange(new ArrayList<>(history), StateChange.REPLACE, true));
            }
        }
    }

    /** Detaches the changer; navigation is queued until one is attached again. */
    public void detachStateChanger() {
        stateChanger = null;
    }

    /** Attaches the last changer again, if there was one and none is attached. */
    public void reattachStateChanger() {
        if (stateChanger == null && lastStateChanger != null) {
            attach(lastStateChanger);
            runNext();
        }
    }

    public boolean isStateChangePending() {
        return running != null || !queue.isEmpty();
    }

    /** Applies a change whose completion was not reported yet, then runs what is queued. */
    public void executePendingStateChange() {
        if (running != null) {
            complete(running);
        }
    }

    /** Scoped services are not used by this program: nothing to release. */
    public void finalizeScopes() {
    }

    /**
     * Goes to the key: back to it when the history holds it (the keys above are dropped),
     * otherwise forward with the key on top.
     */
    public void goTo(Object newKey) {
        checkSetUp("A backstack must be set up before navigation.");
        if (newKey == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        List<Object> current = targetHistory();
        int index = current.indexOf(newKey);
        List<Object> keys;
        int direction;
        if (index == -1) {
            keys = new ArrayList<>(current);
            keys.add(newKey);
            direction = StateChange.FORWARD;
        } else if (index == current.size() - 1) {
            keys = new ArrayList<>(current);
            keys.set(index, newKey);
            direction = StateChange.REPLACE;
        } else {
            keys = new ArrayList<>(current.subList(0, index));
            keys.add(newKey);
            direction = StateChange.BACKWARD;
        }
        enqueue(keys, direction);
    }

    /** Replaces the top key with the given one. */
    public void replaceTop(Object newTop, int direction) {
        checkSetUp("A backstack must be set up before navigation.");
        List<Object> keys = new ArrayList<>(targetHistory());
        if (!keys.isEmpty()) {
            keys.remove(keys.size() - 1);
        }
        keys.add(newTop);
        enqueue(keys, direction);
    }

    /**
     * Drops the top key. Returns false when only one key is left and nothing is running, so the
     * caller may handle back itself.
     */
    public boolean goBack() {
        checkSetUp("A backstack must be set up before navigation.");
        if (isStateChangePending()) {
            return true;
        }
        if (history.size() <= 1) {
            return false;
        }
        List<Object> keys = new ArrayList<>(history.subList(0, history.size() - 1));
        enqueue(keys, StateChange.BACKWARD);
        return true;
    }

    /** Goes back to the first key of the history. */
    public void jumpToRoot() {
        checkSetUp("A backstack must be set up before navigation.");
        List<Object> current = targetHistory();
        if (current.size() > 1) {
            List<Object> keys = new ArrayList<>();
            keys.add(current.get(0));
            enqueue(keys, StateChange.BACKWARD);
        }
    }

    public void setHistory(List<?> newHistory, int direction) {
        checkSetUp("A backstack must be set up before navigation.");
        if (newHistory == null || newHistory.isEmpty()) {
            throw new IllegalArgumentException("New history cannot be empty");
        }
        enqueue(new ArrayList<Object>(newHistory), direction);
    }

    /** The history after every queued change. */
    private List<Object> targetHistory() {
        PendingChange last = queue.peekLast();
        if (last != null) {
            return last.newKeys;
        }
        if (running != null) {
            return running.newKeys;
        }
        return history;
    }

    private void enqueue(List<Object> keys, int direction) {
        queue.addLast(new PendingChange(keys, direction, false));
        runNext();
    }

    private void runNext() {
        if (running != null || stateChanger == null || queue.isEmpty()) {
            return;
        }
        final PendingChange change = queue.pollFirst();
        running = change;
        List<Object> previous = change.initialization ? Collections.emptyList() : history;
        StateChange stateChange = new StateChange(this, previous, change.newKeys, change.direction);
        stateChanger.handleStateChange(stateChange, new StateChanger.Callback() {
            private boolean called;

            @Override
            public void stateChangeComplete() {
                if (!called) {
                    called = true;
                    if (running == change) {
                        complete(change);
                    }
                }
            }
        });
    }

    private void complete(PendingChange change) {
        history = new ArrayList<>(change.newKeys);
        if (change.initialization) {
            initialized = true;
        }
        running = null;
        runNext();
    }

    @Override
    public StateBundle toBundle() {
        StateBundle bundle = new StateBundle();
        ArrayList<Parcelable> keys = new ArrayList<>();
        for (Object key : history) {
            if (key instanceof Parcelable) {
                keys.add((Parcelable) key);
            }
        }
        bundle.putParcelableArrayList(HISTORY_KEY, keys);
        return bundle;
    }

    /** Restores the saved history; has effect only before the first state change was delivered. */
    @Override
    public void fromBundle(StateBundle bundle) {
        if (bundle == null || initialized) {
            return;
        }
        ArrayList<Parcelable> keys = bundle.getParcelableArrayList(HISTORY_KEY);
        if (keys != null && !keys.isEmpty()) {
            history = new ArrayList<Object>(keys);
            setUp = true;
        }
    }
}
