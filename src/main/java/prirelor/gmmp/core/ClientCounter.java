package prirelor.gmmp.core;

/**
 * How many screens are bound to the playback service; a shutdown request waits until none is.
 */
public class ClientCounter {
    private static int count;

    private ClientCounter() {
    }

    public static synchronized int getCount() {
        return count;
    }

    public static synchronized void increment() {
        count++;
    }

    public static synchronized void decrement() {
        if (count > 0) {
            count--;
        }
    }
}
