package prirelor.gmmp.ui.shared.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.bottomnav.BottomNavViewHolder;
import app.info.view.NativeAdInfoItem;
import app.nav.screens.TrackListScreen;
import app.widgets.ListItem;
import prirelor.gmmp.LibraryFixture;
import settings.AppPreferences;

/**
 * Job 13: metadata lines. A row shows one text per line of its metadata model, filled from the
 * row's item: the library screen's rows show a view's name over its count, and a line of two
 * columns shows both values side by side. A model picked on the track list's "select metadata"
 * page is kept, and the track list, back from that page, then shows its rows by it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MetadataLinesTest {
    @Test
    public void rowsShowTheirModelsLinesFilledFromTheItem() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        RecyclerView list = a.findViewById(prirelor.gmmp.R.id.fab);
        BottomNavViewHolder genres = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            BottomNavViewHolder h = (BottomNavViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (h.item.getNavKey() instanceof app.nav.screens.GenreListScreen) genres = h;
        }
        CustomMetadataView row = genres.getMetadataView();
        List<String> lines = LibraryFixture.texts(row);
        assertEquals(2, row.getChildCount());
        assertEquals("Genres", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).endsWith(" Genres"));

        ListItem twoColumns = new ListItem(0);
        twoColumns.setColumns(new String[] {"%nm%", "%co%"});
        row.populateViews(twoColumns);
        twoColumns.bind(new NativeAdInfoItem(genres.item, 0), row.getTextColors());
        row.setMetadataModel(twoColumns);
        assertEquals(1, row.getChildCount());
        assertEquals("Genres", ((TextView) row.metadataViews.get(0)[0]).getText().toString());
        assertEquals(genres.item.getSecondaryText(), ((TextView) row.metadataViews.get(0)[1]).getText().toString());

        EventBus.getDefault().post(new TrackListScreen());
        for (int i = 0; i < 100 && !LibraryFixture.texts(a).contains("Beta Band"); i++) LibraryFixture.idle(100);
        EventBus.getDefault().post(app.common.AppUtils.createTrackListStateModel()); // as the list's menu does
        RecyclerView models = null;
        for (int i = 0; i < 100 && (models = a.findViewById(prirelor.gmmp.R.id.media_entries)) == null; i++) LibraryFixture.idle(100);
        for (int i = 0; i < 50 && models.getChildCount() < 3; i++) LibraryFixture.idle(100);
        assertEquals(3, models.getChildCount());
        models.getChildAt(1).performClick(); // "%tn%. %tt%" over "%ar% - %al%"
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog()).getChildCount() > 0); i++) LibraryFixture.idle(100);
        DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog()).getChildAt(0).performClick(); // portrait
        for (int i = 0; i < 50 && !AppPreferences.getSharedPreferences().contains("trackListState_metadataModel"); i++) LibraryFixture.idle(100);
        assertEquals("%tn%. %tt%\n%ar% - %al%", AppPreferences.getSharedPreferences().getString("trackListState_metadataModel", null));
        a.onBackPressed(); // to the track list, kept in the back history
        List<String> tracks = LibraryFixture.texts(a);
        for (int i = 0; i < 100 && !tracks.contains("Beta Band - Beta Album"); i++, tracks = LibraryFixture.texts(a)) LibraryFixture.idle(100);
        assertTrue(tracks.toString(), tracks.contains("Alpha Band - Alpha Album") && tracks.contains("Beta Band - Beta Album"));
    }
}
