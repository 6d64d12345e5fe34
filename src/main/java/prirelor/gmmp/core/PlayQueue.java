/*
 * Holds the playback service's track list and playing position; every public method is
 * synchronized on the queue. shuffleOrder lists the positions not yet played in the current
 * shuffle round: add appends each new index, setPosition and commitShuffle take positions out, and
 * insert, remove, move and entry shuffle rebuild it from every position but the playing one. A
 * pick is made by prepareNextShuffle, or lazily by getNextShufflePosition, and kept until
 * commitShuffle. The changed flag is raised by each edit and lowered only through setChanged.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.data.model.FileTrack;
import prirelor.gmmp.data.model.MediaTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Random;

/**
 * The play queue of the playback service: its tracks, the playing position, and for queue
 * shuffle a shuffled order of the positions still to play. getLastPosition is the position
 * before the position last changed.
 */
public class PlayQueue {
    private final ArrayList<MediaTrack> tracks = new ArrayList<>();
    private final Random random = new Random();
    private final ArrayList<Integer> shuffleOrder = new ArrayList<>();

    private int position;
    /**
     * -1 until the position first changes, and again after clear or an entry shuffle.
     */
    private int lastPosition = -1;
    /**
     * -1 means no pick is pending; a pick equal to size() means the round is over.
     */
    private int nextShufflePosition = -1;
    private boolean changed;

    public PlayQueue(Context context) {
    }

    public synchronized int size() {
        return tracks.size();
    }

    /**
     * The entries that hold a track.
     */
    public synchronized int getLoadedCount() {
        return tracks.size();
    }

    public synchronized MediaTrack getTrack(int index) {
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    public synchronized MediaTrack getCurrentTrack() {
        return getTrack(position);
    }

    public synchronized ArrayList<MediaTrack> getTracks() {
        // Returns a copy, so callers can iterate it while the queue changes.
        return new ArrayList<>(tracks);
    }

    public synchronized int getPosition() {
        return position;
    }

    public synchronized int getLastPosition() {
        return lastPosition;
    }

    public synchronized void setPosition(int newPosition) {
        // Setting the same position keeps lastPosition: going from 2 to 5 gives lastPosition 2,
        // and a later setPosition(5) keeps it.
        if (newPosition != position) {
            lastPosition = position;
        }
        position = newPosition;
        // The playing position leaves the shuffle round, so a later pick will not repeat it.
        shuffleOrder.remove(Integer.valueOf(newPosition));
    }

    public synchronized void clear() {
        tracks.clear();
        shuffleOrder.clear();
        position = 0;
        lastPosition = -1;
        nextShufflePosition = -1;
        changed = true;
    }

    public synchronized void add(MediaTrack track) {
        if (track != null) {
            tracks.add(track);
            // The new index joins the current shuffle round in place, without a rebuild.
            shuffleOrder.add(tracks.size() - 1);
            changed = true;
        }
    }

    public synchronized void addAll(Collection list) {
        for (Object o : list) {
            if (o instanceof MediaTrack) {
                add((MediaTrack) o);
            }
        }
    }

    public synchronized void addFiles(File[] files) {
        for (File file : files) {
            add(new FileTrack(-1L, new Uri.Builder().encodedPath(file.getAbsolutePath()).build()));
        }
    }

    /**
     * Inserts the track; the playing entry keeps its place in the queue.
     */
    public synchronized void insert(MediaTrack track, int index) {
        if (track == null) {
            return;
        }
        // The index is clamped into 0..size, so -3 inserts first and 99 appends.
        int at = Math.max(0, Math.min(index, tracks.size()));
        tracks.add(at, track);
        // Inserting at or before the playing entry shifts it one down: with position 2, inserting
        // at 1 makes it 3. The first track put into an empty queue leaves the position at 0.
        if (at <= position && tracks.size() > 1) {
            position++;
        }
        rebuildShuffle();
        changed = true;
    }

    public synchronized void insertAll(Collection list, int index) {
        // Each later item goes right after the previous one, keeping the list's order: inserting
        // [x, y] at 2 puts x at 2 and y at 3.
        int at = Math.max(0, Math.min(index, tracks.size()));
        for (Object o : list) {
            if (o instanceof MediaTrack) {
                insert((MediaTrack) o, at++);
            }
        }
    }

    public synchronized void insertFile(File file, int index) {
        insert(new FileTrack(-1L, new Uri.Builder().encodedPath(file.getAbsolutePath()).build()), index);
    }

    public synchronized void removeAt(int index) {
        if (index < 0 || index >= tracks.size()) {
            return;
        }
        tracks.remove(index);
        // Removing before the playing entry shifts the position back by one. Removing the playing
        // entry when it is last moves the position to the new last entry: size 3 and position 2,
        // removing 2 gives position 1.
        if (index < position || (position >= tracks.size() && position > 0)) {
            position--;
        }
        rebuildShuffle();
        changed = true;
    }

    /**
     * Moves an entry; the playing entry stays the playing one.
     */
    public synchronized void move(int from, int to) {
        if (from < 0 || from >= tracks.size() || to < 0 || to >= tracks.size() || from == to) {
            return;
        }
        MediaTrack track = tracks.remove(from);
        tracks.add(to, track);
        // With position 3, moving 1 to 4 makes it 2, moving 5 to 0 makes it 4, and moving 3
        // anywhere follows the entry.
        if (position == from) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
        rebuildShuffle();
        changed = true;
    }

    // --- queue shuffle ---------------------------------------------------------------------------

    private void rebuildShuffle() {
        // Lists every position except the playing one in index order, and drops any pending pick.
        shuffleOrder.clear();
        for (int i = 0; i < tracks.size(); i++) {
            if (i != position) {
                shuffleOrder.add(i);
            }
        }
        nextShufflePosition = -1;
    }

    /**
     * Starts a new shuffled round over the whole queue.
     */
    public synchronized void reshuffle() {
        rebuildShuffle();
        Collections.shuffle(shuffleOrder, random);
    }

    /**
     * Picks the next position of the shuffled round (size() when the round is over).
     */
    public synchronized void prepareNextShuffle() {
        if (shuffleOrder.isEmpty()) {
            // With no positions left, the pick is size(), e.g. 10 for a ten-track queue, which
            // marks the round as over.
            nextShufflePosition = tracks.size();
        } else {
            nextShufflePosition = shuffleOrder.get(random.nextInt(shuffleOrder.size()));
        }
    }

    public synchronized int getNextShufflePosition() {
        if (nextShufflePosition < 0) {
            prepareNextShuffle();
        }
        return nextShufflePosition;
    }

    /**
     * The picked position is now played: it leaves the round.
     */
    public synchronized void commitShuffle() {
        // With no pick pending this removes -1, which is never listed, so only the reset takes
        // effect.
        shuffleOrder.remove(Integer.valueOf(nextShufflePosition));
        nextShufflePosition = -1;
    }

    /**
     * Puts the entries in a random order, the playing one first.
     */
    public synchronized void shuffleEntries(Random rnd) {
        MediaTrack current = getCurrentTrack();
        if (current != null) {
            // The playing track is taken out so the shuffle cannot move it; it goes back at index
            // 0, and position becomes 0.
            tracks.remove(position);
        }
        Collections.shuffle(tracks, rnd);
        if (current != null) {
            tracks.add(0, current);
        }
        position = 0;
        lastPosition = -1;
        rebuildShuffle();
        changed = true;
    }

    public synchronized void setChanged(boolean changed) {
        this.changed = changed;
    }

    public synchronized boolean isChanged() {
        return changed;
    }

    public synchronized void release() {
        tracks.clear();
        shuffleOrder.clear();
    }
}
