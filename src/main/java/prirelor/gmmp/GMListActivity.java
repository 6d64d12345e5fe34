/*
 * Declares two no-argument callbacks, onPreClearFocus and onPostClearFocus, for implementers.
 */
package prirelor.gmmp;

public interface GMListActivity
{
    void onPreClearFocus();
    void onPostClearFocus();
}
