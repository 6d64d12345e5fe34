/*
 * Keeps a tab-mode menu in step with the tab mode preference held by the artist details fragment.
 * After creation it checks the item that matches the stored mode, and selecting either mode item
 * writes that mode and checks the item. Mode 1 maps to the horizontal item and mode 2 to the icon
 * item, in both directions.
 */
package app.artist;

import app.menu2.MenuBinding;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import kotlin.jvm.functions.Function1;

import prirelor.gmmp.R;

import java.util.Map;

import optional.Preference2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ThemeMenuHelper extends MenuBinding {

    public final ArtistDetailsFragment viewModel;

    public ThemeMenuHelper(int menuResId, Map<Integer, ? extends Function0<Unit>> actions,
            Function1<? super Menu, Unit> requestMenuCallback,
            ArtistDetailsFragment viewModel) {
        super(menuResId, actions, requestMenuCallback);

        this.viewModel = viewModel;
    }

    @Override
    public boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateMenu(menu, menuInflater);
        // update check boxes
        int tabMode = ((Number) ((Preference2) viewModel.tabModeLazy.getValue()).getValue()).intValue();

        // Any other stored mode leaves both items as the created menu set them.
        switch (tabMode) {
            case 1:
                menu.findItem(R.id.menu_toggleHorizontalTabMode).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.menu_toggleIconTabMode).setChecked(true);
                break;
        }
        return true;
    }

    @Override
    public boolean onItemSelected(MenuItem menuItemNew, int itemId) {
        switch (itemId) {
            case R.id.menu_toggleHorizontalTabMode:
                ((Preference2) viewModel.tabModeLazy.getValue()).setValue(1);
                menuItemNew.setChecked(true);
                return true;
            case R.id.menu_toggleIconTabMode:
                ((Preference2) viewModel.tabModeLazy.getValue()).setValue(2);
                menuItemNew.setChecked(true);
                return true;
            default:
                // Items other than the two mode toggles go to the superclass, which was given the
                // action map in the constructor.
                return super.onItemSelected(menuItemNew, itemId);
        }
    }
}
