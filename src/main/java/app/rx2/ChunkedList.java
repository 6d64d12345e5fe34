/*
 * Append-only list stored as linked chunks of fixed arrays, so adding never copies earlier
 * elements. add fills the tail chunk and links a fresh one when it is full. forEachWhile walks the
 * chunks from head and stops as soon as the predicate returns true.
 */
package app.rx2;

import io.reactivex.rxjava3.functions.Predicate;

public final class ChunkedList<T> {
    public final Object[] head;
    public int index;
    public Object[] tail;

    // Each chunk holds four values; its last slot links to the next chunk.
    public ChunkedList() {
        Object[] array = new Object[5];
        this.head = array;
        this.tail = array;
    }

    public final void forEachWhile(TestPredicate<? super T> consumer) {
        Object[] array;

        for (array = this.head; array != null; array = (Object[])array[4]) {
            for (int i = 0; i < 4; i++) {
                Object item = array[i];
                // A null slot marks the end of the filled part of the last chunk, where the walk
                // stops.
                if (item == null) {
                    break;
                }

                if (consumer.test((T) item)) {
                    return;
                }
            }
        }
    }


    public final void add(T value) {
        int offset = this.index;

        // index 4 means the tail's four value slots are full. For example, the fifth add links a
        // new chunk through slot 4 and writes to that chunk's slot 0.
        if (offset == 4) {
            Object[] next = new Object[5];
            this.tail[4] = next;
            this.tail = next;
            offset = 0;
        }

        this.tail[offset] = value;
        ++offset;
        this.index = offset;
    }


    public interface TestPredicate<T> extends Predicate<T> {
        @Override
        boolean test(T t);
    }
}
