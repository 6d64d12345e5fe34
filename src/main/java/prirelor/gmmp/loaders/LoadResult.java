package prirelor.gmmp.loaders;

/**
 * A finished load of a library page.
 */
public class LoadResult {
}
