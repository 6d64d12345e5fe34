package prirelor.gmmp.fragments.listeners;

import prirelor.gmmp.loaders.LoadResult;

/**
 * Told when one of its pages has loaded.
 */
public interface PageListener {
    void onLoadResult(LoadResult result);
}
