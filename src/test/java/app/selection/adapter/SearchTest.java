/*
 * Starts the program with songs already scanned into its library. It then reaches the search
 * screen, either through the bottom navigation's search tab or through a navigate intent like the
 * one a launcher shortcut sends. `find` locates the resumed results fragment by walking nested
 * fragment managers. `search` types into the toolbar's search field and polls the result list's
 * texts until they read as expected. The second test checks that Back closes the search screen and
 * returns to the library.
 */
package app.selection.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.scanner.LibraryScanTest;
import prirelor.gmmp.R;

/** The search tab finds the library's tracks by the text typed in its search field. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    /**
     * Depth-first over each fragment and then its child fragments; only a resumed match counts, so
     * an instance that is no longer in front is passed over. Returns null if none is found.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Collects the texts of views with non-empty text, parent before children, so a row reads in
     * layout order and blank labels are left out.
     */
    static void texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void theSearchTabFindsTracksByName() throws Exception {
        Activity a = LibraryScanTest.startWithSongs("Blue Moon|Singer|Songs", "Red Sky|Singer|Songs");
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_search);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SearchResultsFragment screen = find(((FragmentActivity) a).getSupportFragmentManager(), SearchResultsFragment.class);
        assertNotNull("the search screen is shown", screen);
        SearchView field = (SearchView) screen.getToolbar().getMenu().findItem(R.id.action_search).getActionView();

        // A query shows its matches in the list's own columns (a track row with its length); a query with no match shows none, and the next
        // query is answered again.
        assertEquals("[Tracks, Blue Moon, 00:05, Singer]", search(screen, field, "blue", "[Tracks, Blue Moon, 00:05, Singer]"));
        // A span count of 1 means the results are laid out as a single-column list.
        assertEquals(1, screen.getLayoutManager().getSpanCount());
        assertEquals("[]", search(screen, field, "zzz", "[]"));
        assertEquals("[Tracks, Red Sky, 00:05, Singer]", search(screen, field, "sky", "[Tracks, Red Sky, 00:05, Singer]"));
    }

    /** Types [query] into the search field; the texts of the result list once they read [awaited] (or in 15 s). */
    static String search(SearchResultsFragment screen, SearchView field, String query, String awaited) throws Exception {
        // Sets the text without submitting, so the results must come from the text change alone.
        field.setQuery(query, false);
        List<String> shown = new ArrayList<>();
        // The `i == 0` check forces at least one read: `shown` starts empty, so for the "zzz"
        // query, whose awaited text is "[]", the loop would otherwise stop before ever reading the
        // list. After 150 rounds the last reading is returned, so a failing assert shows what was
        // on screen.
        for (int i = 0; i < 150 && (i == 0 || !shown.toString().equals(awaited)); i++) {
            // Lets real time pass for work on other threads, then runs whatever that work posted
            // to the main looper.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            shown.clear();
            texts(screen.getRecyclerView(), shown);
        }
        return shown.toString();
    }

    @Test
    public void backFromTheSearchShortcutReturnsToTheLibrary() throws Exception {
        Activity a = LibraryScanTest.startWithSongs("Blue Moon|Singer|Songs");
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        // The launcher shortcut's intent reaches the running activity.
        new Instrumentation().callActivityOnNewIntent(a, new Intent("prirelor.gmmp.navigate").putExtra("view", "search"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("the search screen is shown", find(fm, SearchResultsFragment.class));
        a.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("the search screen is closed", find(fm, SearchResultsFragment.class));
        // The message is the screen's texts, so a failure shows what is shown instead of "Album
        // artists".
        assertTrue(prirelor.gmmp.LibraryFixture.texts(a).toString(), prirelor.gmmp.LibraryFixture.texts(a).contains("Album artists"));
    }
}
