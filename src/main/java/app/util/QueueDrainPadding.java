package app.util;

/**
 * Padding before a queue-drain's work counter, so that the counter does not share a cache line
 * with the fields of the object before it.
 */
public abstract class QueueDrainPadding {
    volatile long p1, p2, p3, p4, p5, p6, p7;
    volatile long p8, p9, p10, p11, p12, p13, p14, p15;
}
