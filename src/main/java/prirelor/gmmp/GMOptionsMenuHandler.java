/*
 * Declares one callback that takes a selected MenuItem and returns a boolean.
 */
package prirelor.gmmp;

import android.view.MenuItem;

public interface GMOptionsMenuHandler
{
    boolean onGMOptionsItemSelected(MenuItem item);
}
