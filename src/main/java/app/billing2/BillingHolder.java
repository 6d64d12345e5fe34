/*
 * Shared static slot for a BillingManager, null until something assigns it, with no
 * synchronisation.
 */
package app.billing2;

public final class BillingHolder {
    public static BillingManager instance;
}
