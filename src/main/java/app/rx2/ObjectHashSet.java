/*
 * Open-addressing hash set of objects with linear probing; offer reuses the same fields as a
 * growable ring buffer. add spreads the hash with a multiplier, probes to a free slot or an equal
 * entry, and doubles the table once size reaches three quarters of capacity. shiftBack clears a
 * slot and moves later entries of the same probe run back so that lookups still find them. add and
 * offer read a table that only the single-int constructor allocates.
 */
package app.rx2;

import app.support.CommonUtils;
import app.support.ErrorLogger;

import io.reactivex.rxjava3.disposables.Disposable;

import java.nio.ByteBuffer;

import kotlin.collections.ArraysKt;

public class ObjectHashSet {
    public Object table;
    public int mask;
    public int size;
    public int threshold;

    public ObjectHashSet() {
        if (CommonUtils.instance == null) {
            CommonUtils.instance = new CommonUtils(15);
        }
    }

    public ObjectHashSet(int initialCapacity) {
        // Rounds up to a power of two so that masking replaces modulo; for example, 10 gives 1 <<
        // (32 - 28) = 16, with mask 15 and threshold 12.
        int capacity = 1 << 32 - Integer.numberOfLeadingZeros(initialCapacity - 1);
        this.mask = capacity - 1;
        this.threshold = (int) (capacity * 0.75F);
        this.table = new Object[capacity];
    }

    public ObjectHashSet(int first, int second) {
    }

    // Ring-buffer use of the fields: mask holds the head, size the tail, threshold the index mask.
    public void offer(Object obj) {
        Object[] store = (Object[]) this.table;
        int tail = this.size;
        store[tail] = obj;
        // Advances the tail under the index mask, wrapping to 0 past the end; when it meets the
        // head, the array is full.
        int next = this.size = this.threshold & tail + 1;
        int m = this.mask;
        if (next == m) {
            int length = store.length;
            int rem = length - m;
            int grownLength = length << 1;
            // A negative doubled length means the int overflowed; then only the logger is called
            // and the table stays unchanged.
            if (grownLength >= 0) {
                Object[] grown = new Object[grownLength];
                // Copies head..end to the start of the new array, then 0..head after it, so items
                // keep their order from index 0. For example, with length 8 and head 3, slots 3..7
                // go to 0..4 and slots 0..2 go to 5..7.
                ArraysKt.copyInto(store, grown, 0, m, length);
                ArraysKt.copyInto((Object[]) this.table, grown, rem, 0, this.mask);
                this.table = grown;
                // After the copy, the head is 0, the tail is the old length and the index mask is
                // the new length minus one.
                this.mask = 0;
                this.size = length;
                grownLength--;
                this.threshold = grownLength;
                return;
            }
            ErrorLogger.logMaxCapacity("Max array capacity exceeded");
        }
    }



    public int getAt(int index) {
        int r = 0;

        return index < this.threshold ? ((ByteBuffer)this.table).getShort(size + index) : r;
    }

    public void add(Disposable obj) {
        Object[] aObj = (Object[]) this.table;
        int length = this.mask;
        int hh = obj.hashCode();
        // Multiplies the hash, folds the high half into the low half, then masks it to a slot
        // index.
        int place = (hh * -1640531527 ^ hh * -1640531527 >>> 16) & length;

        Object observer = aObj[place];
        probe: {
            if (observer != null) {
                // An equal entry already present ends the insert, so duplicates are never stored.
                if (observer.equals(obj)) {
                    return;
                }

                // Steps to the next slot, wrapping at the mask, until it finds an empty slot
                // (insert there) or an equal entry (return).
                do {
                    ++place;
                    place &= length;
                    observer = aObj[place];
                    if (observer == null) {
                        break probe;
                    }
                } while (!observer.equals(obj));
                return;
            }
        }

        aObj[place] = obj;
        int now = ++this.size;
        // Grows once size reaches threshold; for example, capacity 16 grows to 32 when the 12th
        // entry goes in.
        if (now >= this.threshold) {
            Object[] array = (Object[])this.table;
            int otherLength = array.length;
            int otherInt = otherLength << 1;
            int mask = otherInt - 1;
            Object[] newArray = new Object[otherInt];
            int capacity = now;

            int newRandom;
            int newPlace;
            // Moves exactly size entries, scanning the old array from the end and skipping empty
            // slots; each entry is rehashed with the new mask and probed into the new array.
            while (capacity-- != 0) {
                Object entry;
                do {
                    entry = array[--otherLength];
                } while(entry == null);

                newRandom = entry.hashCode() * -1640531527;

                newPlace = (newRandom ^ newRandom >>> 16) & mask;
                if (newArray[newPlace] != null) {
                    do {
                        ++newPlace;
                        newPlace &= mask;
                    } while(newArray[newPlace] != null);
                }

                newArray[newPlace] = array[otherLength];
            }

            this.mask = mask;
            // The new threshold is again three quarters of the doubled capacity, e.g. 24 for 32.
            this.threshold = (int)(otherInt * 0.75F);
            this.table = newArray;
        }
    }

    /**
     * Takes the slot to clear, the table's mask and its array, and decrements size before closing
     * the gap.
     */
    public void shiftBack(int pos, int mask, Object[] arr) {
        --this.size;

        while(true) {
            int newPos = pos + 1;
            while (true) {
                newPos &= mask;

                Object val = arr[newPos];
                if (val == null) {
                    // An empty slot ends the probe run, so the last gap is cleared and the removal
                    // is done.
                    arr[pos] = null;
                    return;
                }

                int hash = val.hashCode() * -1640531527;
                int slot = (hash ^ hash >>> 16) & mask;
                // Moves the entry into the gap only if its home slot is not cyclically in (pos,
                // newPos]; moving it otherwise would put it before its home slot, where a probe
                // would miss it, so the scan goes on.
                if (pos <= newPos ? pos >= slot || slot > newPos : pos >= slot && slot > newPos) {
                    arr[pos] = val;
                    pos = newPos;
                    break;
                }

                newPos++;
            }
        }
    }
}
