/*
 * Item that has both a TypeProvider type and a version code.
 */
package app.item;

public interface VersionedItem extends TypeProvider, Versioned {
}
