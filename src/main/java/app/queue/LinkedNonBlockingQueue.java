package app.queue;

import app.support.ErrorLogger;

import io.reactivex.rxjava3.operators.SimplePlainQueue;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Unbounded linked FIFO queue. Producers publish new nodes by swapping
 * {@link #tail}; the consumer advances {@link #head}.
 */
public final class LinkedNonBlockingQueue<T> implements SimplePlainQueue<T> {

    /**
     * One node of the linked-list queue. The {@link AtomicReference} it
     * extends holds the pointer to the next node.
     */
    public static final class Node2<E> extends AtomicReference<Node2<E>> {
        /** Payload; cleared after polling so the value can be collected. */
        public E item;

        public Node2() {
        }

        public Node2(int i) {
        }
    }

    /** Producer side: the most recently offered node. */
    public final AtomicReference<Node2<T>> tail = new AtomicReference<>();

    /** Consumer side: the current sentinel node. {@code head != tail} iff the
     *  queue has at least one element. */
    public final AtomicReference<Node2<T>> head = new AtomicReference<>();

    public LinkedNonBlockingQueue() {
        // Head and tail start on one shared empty sentinel, so the queue begins empty and poll
        // never sees a null head.
        Node2<T> sentinel = new Node2<T>();
        head.lazySet(sentinel);
        Node2<T> old = tail.getAndSet(sentinel);  // previous value is unused
    }

    /**
     * Drain the queue by polling until it is empty.
     */
    @Override
    public void clear() {
        while (poll() != null && !isEmpty()) {
        }
    }

    /**
     * Queue is empty iff {@link #head} and {@link #tail} reference the
     * same node.
     */
    @Override
    public boolean isEmpty() {
        return head.get() == tail.get();
    }

    /** Offers both elements, first then second. */
    @Override
    public boolean offer(T first, T second) {
        offer(first);
        offer(second);
        return true;
    }

    /**
     * Enqueue an element. The new node is published by atomic
     * replacement of {@link #tail} and a {@code lazySet} on the
     * previous tail's "next" slot.
     */
    @Override
    public boolean offer(T element) {
        if (element == null) {
            // Null is refused because poll returns null to mean empty.
            ErrorLogger.report("Null is not a valid element");

            return false;
        }

        Node2<T> newNode = new Node2<T>(0);
        newNode.item = element;
        // Swapping the tail first lets concurrent producers chain in order; until the lazySet
        // below links the node, poll sees a null next with head != tail and spins.
        Node2<T> previousTail = tail.getAndSet(newNode);
        previousTail.lazySet(newNode);

        return true;
    }

    /**
     * Dequeue the head element, or return {@code null} when the queue is
     * empty. Busy-waits only while a concurrent offer has swapped the tail
     * but not yet linked the new node.
     */
    @Override
    public T poll() {
        AtomicReference<Node2<T>> h = head;

        // Head is advanced with lazySet, not compare-and-set, so only one thread may poll at a
        // time.
        Node2<T> first = h.get();
        Node2<T> next = first.get();

        if (next != null) {
            T value = next.item;
            // The item is cleared because next stays reachable as the new sentinel.
            next.item = null;
            // `next` becomes the new sentinel.
            h.lazySet(next);
            // Unlink the old sentinel.
            first.lazySet(null);
            return value;
        }

        if (first != tail.get()) {
            // An offer is in flight — wait until it links the new node.
            do {
                next = first.get();
            } while (next == null);
            T value = next.item;
            next.item = null;
            h.lazySet(next);
            first.lazySet(null);
            return value;
        }

        return null;
    }
}
