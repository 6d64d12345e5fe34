/*
 * Menu binding for the album details sort options, backed by the owner's metadata layout
 * preference, where 1 goes with the disc item and 2 with the track item. onCreateMenu ticks the
 * item matching the stored value, and onItemSelected stores the value for the chosen item; other
 * ids go to MenuBinding.
 */
package app.album.details;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.menu2.MenuBinding;

import prirelor.gmmp.R;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SortMenuCallback extends MenuBinding {

    public final AlbumDetailsPresenter owner;

    public SortMenuCallback(int i, Map<Integer, ? extends Function0<Unit>> map, Function1<? super Menu, Unit> callback, AlbumDetailsPresenter albumDetailsPresenter) {
        super(i, map, callback);
        this.owner = albumDetailsPresenter;
    }

    @Override
    public final boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateMenu(menu, menuInflater);
        // Any value other than 1 or 2 leaves both items as the menu resource defines them.
        int intValue = owner.getMetadataLayoutPreference().getValue().intValue();
        if (intValue != 1) {
            if (intValue == 2) {
                menu.findItem(R.id.menu_albumdetails_sort_tracks).setChecked(true);
            }
        } else {
            menu.findItem(R.id.menu_albumdetails_sort_discs).setChecked(true);
        }
        return true;
    }

    @Override
    public final boolean onItemSelected(MenuItem menuItem, int i) {
        if (i == R.id.menu_albumdetails_sort_discs) {
            owner.getMetadataLayoutPreference().setValue(1);
            // The item is checked directly as well, so the tick updates without waiting for
            // onCreateMenu.
            menuItem.setChecked(true);
            return true;
        } else if (i != R.id.menu_albumdetails_sort_tracks) {
            return super.onItemSelected(menuItem, i);
        } else {
            owner.getMetadataLayoutPreference().setValue(2);
            menuItem.setChecked(true);
            return true;
        }
    }
}
