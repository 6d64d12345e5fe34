package prirelor.gmmp.ui.shared.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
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
import app.nav.screens.AlbumListScreen;
import app.nav.screens.TrackListScreen;
import app.nav.screens.YearListScreen;
import app.tags.AudioTag;
import app.widgets.ListItem;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import settings.AppPreferences;

/**
 * Metadata lines. A row shows one text per line of its metadata model, filled from the
 * row's item: the library screen's rows show a view's name over its count, and a line of two
 * columns shows both values side by side. A model picked on the track list's "select metadata"
 * page is kept, and the track list, back from that page, then shows its rows by it. On the album
 * list's page, "add line" opens the creator: a line with a variable the albums lack is refused,
 * a saved model is listed on the page, and picked there it shows on the album list. A line made
 * and picked on the year list's page shows on the year list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MetadataLinesTest {
    @Test
    public void rowsShowTheirModelsLinesFilledFromTheItem() throws Exception {
        AudioTag dated = LibraryFixture.track("dated.mp3", "Dated Song", "Dated Band", "Dated Album", "Pop");
        dated.setYear(1987); // the fixture's tracks have no year
        assertTrue(dated.save());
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
        ListItem scrolling = new ListItem(0); // a column marked <marquee> scrolls its text
        scrolling.setColumns(new String[] {"<marquee>%nm%"});
        row.populateViews(scrolling);
        assertEquals(android.text.TextUtils.TruncateAt.MARQUEE, ((TextView) row.metadataViews.get(0)[0]).getEllipsize());

        EventBus.getDefault().post(new TrackListScreen());
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("Beta Band"); i++) LibraryFixture.idle(100);
        EventBus.getDefault().post(app.common.AppUtils.createTrackListStateModel()); // as the list's menu does
        RecyclerView models = null;
        for (int i = 0; i < 150 && (models = a.findViewById(prirelor.gmmp.R.id.media_entries)) == null; i++) LibraryFixture.idle(100);
        for (int i = 0; i < 150 && models.getChildCount() < 3; i++) LibraryFixture.idle(100);
        assertEquals(3, models.getChildCount());
        models.getChildAt(1).performClick(); // "%tn%. %tr%" over "%ar% - %al%"
        for (int i = 0; i < 150 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog()).getChildCount() > 0); i++) LibraryFixture.idle(100);
        DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog()).getChildAt(0).performClick(); // portrait
        for (int i = 0; i < 150 && !AppPreferences.getSharedPreferences().contains("trackListState_metadataModel"); i++) LibraryFixture.idle(100);
        assertEquals("%tn%. %tr%\n%ar% - %al%", AppPreferences.getSharedPreferences().getString("trackListState_metadataModel", null));
        a.onBackPressed(); // to the track list, kept in the back history
        List<String> tracks = LibraryFixture.texts(a);
        for (int i = 0; i < 150 && !tracks.contains("1. First Song"); i++, tracks = LibraryFixture.texts(a)) LibraryFixture.idle(100);
        assertTrue(tracks.toString(), tracks.contains("Alpha Band - Alpha Album") && tracks.contains("1. First Song"));

        EventBus.getDefault().post(new AlbumListScreen());
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("Alpha Album"); i++) LibraryFixture.idle(100);
        openCreator(a);
        editFirstLine(a, "%tr%");
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_metadata_modify_apply));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing() && LibraryFixture.texts(refused.getWindow().getDecorView()).toString().contains("%tr%"));
        refused.dismiss();
        saveAndPick(a, "Album: %al%");
        List<String> albums = LibraryFixture.texts(a);
        for (int i = 0; i < 150 && !albums.contains("Album: Alpha Album"); i++, albums = LibraryFixture.texts(a)) LibraryFixture.idle(100);
        assertTrue(albums.toString(), albums.contains("Album: Alpha Album") && albums.contains("Album: Beta Album"));

        EventBus.getDefault().post(new YearListScreen());
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("1987"); i++) LibraryFixture.idle(100);
        openCreator(a);
        saveAndPick(a, "Year %yr%");
        List<String> years = LibraryFixture.texts(a);
        for (int i = 0; i < 150 && !years.contains("Year 1987"); i++, years = LibraryFixture.texts(a)) LibraryFixture.idle(100);
        assertTrue(years.toString(), years.contains("Year 1987"));
    }

    /** Opens the shown list's "select metadata" page, its "add line" (the creator) and the creator's new line. */
    public static void openCreator(Activity a) throws InterruptedException {
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.action_metadata_model));
        assertTrue(LibraryFixture.texts(a).toString(), LibraryFixture.tapMenuItem(a, R.id.menu_addmetadata));
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof app.metadata2.MetadataCreatorFragment); i++) LibraryFixture.idle(100);
        a.findViewById(R.id.floatingActionButton).performClick();
        LibraryFixture.idle(500);
    }

    /** Saves [text] as the creator's line, picks the saved model on the page (portrait) and goes back to the list. */
    public static void saveAndPick(Activity a, String text) throws InterruptedException {
        editFirstLine(a, text);
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_metadata_modify_apply));
        RecyclerView models = null;
        for (int i = 0; i < 150 && ((models = a.findViewById(R.id.media_entries)) == null || models.getChildCount() != 1); i++) LibraryFixture.idle(100);
        assertEquals(1, models.getChildCount()); // the saved model, in the page's custom category
        pick(a, 0);
    }

    /** Picks the model row [row] of the shown "select metadata" page (portrait) and goes back to the list. */
    public static void pick(Activity a, int row) throws InterruptedException {
        RecyclerView models = null;
        for (int i = 0; i < 150 && ((models = a.findViewById(R.id.media_entries)) == null || models.getChildCount() <= row); i++) LibraryFixture.idle(100);
        Dialog before = ShadowDialog.getLatestDialog();
        models.getChildAt(row).performClick();
        for (int i = 0; i < 150 && !(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog()).getChildCount() > 0); i++) LibraryFixture.idle(100);
        Dialog orientations = ShadowDialog.getLatestDialog();
        DialogListExtKt.getRecyclerView((MaterialDialog) orientations).getChildAt(0).performClick();
        for (int i = 0; i < 150 && orientations.isShowing(); i++) LibraryFixture.idle(100);
        LibraryFixture.idle(500);
        a.onBackPressed();
    }

    /** Taps the metadata creator's first line, types [text] in the line's editor and confirms. */
    private static void editFirstLine(Activity a, String text) throws InterruptedException {
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        LibraryFixture.idle(500);
        MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.metadata_line_size_et)).setText(text);
        editor.findViewById(R.id.md_button_positive).performClick();
        LibraryFixture.idle(500);
    }
}
