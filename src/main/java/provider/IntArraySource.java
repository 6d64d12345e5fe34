/*
 * Exposes an int array of indices through one getter.
 */
package provider;

public interface IntArraySource {
    int[] getIndices();
}
