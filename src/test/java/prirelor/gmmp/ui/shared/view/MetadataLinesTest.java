package prirelor.gmmp.ui.shared.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bottomnav.BottomNavViewHolder;
import app.info.view.NativeAdInfoItem;
import app.widgets.ListItem;
import prirelor.gmmp.LibraryFixture;

/**
 * Job 13: metadata lines. A row shows one text per line of its metadata model, filled from the
 * row's item: the library screen's rows show a view's name over its count, and a line of two
 * columns shows both values side by side.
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
    }
}
