/*
 * Options menu binding that shows and changes the album view mode held in DetailViewModel.
 * onCreateMenu checks the item for the current mode. onItemSelected writes the chosen mode back
 * and checks the picked item, passing other items on to MenuBinding.
 */
package app.albumdetail;

import app.menu2.MenuBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.R;

import java.util.Map;

import values.MutableValue;

public final class ViewModeMenu extends MenuBinding {
    public final DetailViewModel viewModel;

    public ViewModeMenu(int i, Map<Integer, ? extends Function0<Unit>> map, Function1<? super Menu, Unit> callback, DetailViewModel detailViewModel) {
        super(i, map, callback);
        this.viewModel = detailViewModel;
    }

    @Override
    public final boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateMenu(menu, menuInflater);
        // Mode 1 checks the thumbnail item and mode 2 the full-thumbnail item; any other value
        // leaves both unchecked, and the menu is still shown.
        int intValue = this.viewModel.viewMode.getValue().getValue();
        if (intValue != 1) {
            if (intValue != 2) {
                return true;
            }
            menu.findItem(R.id.menu_album_view_fullthumb).setChecked(true);
            return true;
        }
        menu.findItem(R.id.menu_album_view_thumb).setChecked(true);
        return true;
    }

    @Override
    public final boolean onItemSelected(MenuItem menuItem, int i) {
        MutableValue value;
        Integer r1;
        // The numbers written here are the ones onCreateMenu maps back: picking fullthumb stores
        // 2, so a rebuilt menu checks fullthumb again.
        if (i == R.id.menu_album_view_thumb) {
            value = this.viewModel.viewMode.getValue();
            r1 = 1;
        } else if (i == R.id.menu_album_view_fullthumb) {
            value = this.viewModel.viewMode.getValue();
            r1 = 2;
        } else {
            // Other ids leave the mode unchanged, and MenuBinding decides the return value.
            return super.onItemSelected(menuItem, i);
        }
        value.setValue(r1);
        menuItem.setChecked(true);
        return true;
    }
}
