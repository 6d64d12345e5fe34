/*
 * Exposes a single long id to whatever holds an implementation.
 */
package provider;

public interface IdProvider {
    long getId();
}
