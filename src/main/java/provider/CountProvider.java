/*
 * Exposes a single int count to whatever holds an implementation.
 */
package provider;

public interface CountProvider {
    int getCount();
}
