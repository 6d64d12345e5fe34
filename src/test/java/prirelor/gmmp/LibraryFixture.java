package prirelor.gmmp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import kotlin.jvm.JvmClassMappingKt;

import app.bottomnav.BottomNavViewHolder;
import app.list.ListItem;
import app.menu4.SelectionActionMode;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import app.ui.base.BaseFragment;
import prirelor.gmmp.data.database.GMDatabase;

/**
 * A small library for the browsing tests: tagged silent MP3s in the device's music folder, found by
 * the program's own scan at start, and the taps a user makes on the library screens.
 */
public final class LibraryFixture {
    /** Title, artist (also album artist), album, genre of each track. */
    public static final String[][] TRACKS = {
            {"First Song", "Alpha Band", "Alpha Album", "Rock"},
            {"Second Song", "Beta Band", "Beta Album", "Jazz"},
            {"Third Song", "Alpha Band", "Alpha Album", "Rock"},
    };

    /** Writes the tracks, boots the program (its start scan reads them) and waits for the library. */
    public static Activity startWithLibrary() throws Exception {
        for (int i = 0; i < TRACKS.length; i++) {
            AudioTag tag = track("track" + i + ".mp3", TRACKS[i]);
            tag.setTrackNo(i + 1);
            LibraryScanTest.save(tag);
        }
        Activity a = Launcher.start();
        for (int i = 0; i < 150 && trackCount(a) < TRACKS.length; i++) idle(100);
        // The scan goes on with a test's own tracks beside the fixture's: wait for the whole scan.
        LibraryScanTest.awaitScanThread();
        idle(500);
        return a;
    }

    /**
     * A silent MP3 [name] in the device's music folder (for startWithLibrary's scan) and its tag: title,
     * artist (also album artist), album, genre; the caller adds more and saves.
     */
    public static AudioTag track(String name, String... titleArtistAlbumGenre) throws java.io.IOException {
        String[] t = titleArtistAlbumGenre;
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        return LibraryScanTest.mp3Tag(new File(music, name), t[0], t[1], t[2], t[3]);
    }

    private static long trackCount(Activity a) {
        try (android.database.Cursor c = GMDatabase.getInstance(a).getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM tracks")) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** Lets the program's background work and the main looper run for about [ms]. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Taps the library screen's row that opens [screen] (a NavigationEntry class), checks that [fragment]
     * shows, and returns the texts on screen (once they include [awaited]: the list loads off the main thread).
     */
    public static List<String> openLibraryView(Activity a, Class<?> screen, Class<?> fragment, String... awaited) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 150 && (list = visibleList(a.getWindow().getDecorView())) == null; i++) idle(100);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof BottomNavViewHolder && screen.isInstance(((BottomNavViewHolder) h).item.getNavKey())) {
                list.getChildAt(i).performClick();
                idle(1500);
                for (int w = 0; w < 150 && !(fragment.isInstance(shown(a)) && texts(a).containsAll(Arrays.asList(awaited))); w++) idle(100);
                assertTrue(String.valueOf(shown(a)), fragment.isInstance(shown(a)));
                return texts(a);
            }
        }
        throw new AssertionError("no library row opens " + screen.getSimpleName() + ": " + texts(a));
    }

    /** Taps the first row of the shown list whose texts include [text]; returns the texts on screen then (once they include [awaited]). */
    public static List<String> tapRow(Activity a, String text, String... awaited) throws InterruptedException {
        return tapRow(a, visibleList(a.getWindow().getDecorView()), text, awaited);
    }

    /** The same in the given list (for a screen with more than one list). */
    public static List<String> tapRow(Activity a, RecyclerView list, String text, String... awaited) throws InterruptedException {
        row(a, list, text).performClick();
        idle(1500);
        for (int w = 0; w < 150 && !texts(a).containsAll(Arrays.asList(awaited)); w++) idle(100);
        return texts(a);
    }

    /** The first row of the shown list whose texts include [text]. */
    public static View row(Activity a, String text) {
        return row(a, visibleList(a.getWindow().getDecorView()), text);
    }

    private static View row(Activity a, RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + ": " + texts(a));
    }

    /** Whether the floating button [fab] shows its picture and covers no row of the shown list. */
    public static boolean clearOfRows(Activity a, View fab) {
        android.graphics.Rect button = new android.graphics.Rect(), row = new android.graphics.Rect();
        if (((android.widget.ImageView) fab).getDrawable() == null || !fab.getGlobalVisibleRect(button)) return false;
        RecyclerView list = visibleList(a.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getGlobalVisibleRect(row) && android.graphics.Rect.intersects(button, row)) return false;
        }
        return true;
    }

    /** Presses the device's back key (a key down and up, as the system sends them). */
    public static void pressBack(Activity a) throws InterruptedException {
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    /** Long-presses the row showing [text]: returns the menu of the selection bar that opens (null if none). */
    public static Menu select(Activity a, String text) throws InterruptedException {
        row(a, text).performLongClick();
        idle(300);
        List<ListItem> modes = ((BaseFragment<?>) shown(a)).getPresenter().getHandlers(JvmClassMappingKt.getKotlinClass(SelectionActionMode.class));
        ActionMode mode = modes == null || modes.isEmpty() ? null : ((SelectionActionMode<?>) modes.get(0)).getActionMode();
        return mode == null ? null : mode.getMenu();
    }

    /** Taps the "More options" button of the row showing [text]: returns the row menu that pops up. */
    public static Menu rowMenu(Activity a, String text) throws InterruptedException {
        row(a, text).findViewById(R.id.list_item_view_1).performClick();
        idle(300);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** Chooses the item [id] of [menu] (a row menu or the selection bar); returns the screen's texts after. */
    public static List<String> choose(Activity a, Menu menu, int id) throws InterruptedException {
        assertTrue(menu.findItem(id) + " in " + menu, menu.findItem(id) != null && menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle(1500);
        return texts(a);
    }

    /**
     * Opens a settings page as the program routes one (the page of the xml resource posted), then its nested
     * screens [keys] in turn, as a tap on each does; returns the settings screen, showing the last of them.
     */
    public static androidx.preference.PreferenceFragmentCompat openSettings(Activity a, int xml, String... keys) throws InterruptedException {
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.nav.screens.AdvancedSettingsPage(Arrays.asList(xml), true));
        for (int i = 0; i < 150 && !(shown(a) instanceof androidx.preference.PreferenceFragmentCompat
                && ((androidx.preference.PreferenceFragmentCompat) shown(a)).findPreference(keys[0]) != null); i++) idle(100);
        androidx.preference.PreferenceFragmentCompat settings = (androidx.preference.PreferenceFragmentCompat) shown(a);
        for (String key : keys) {
            settings.findPreference(key).performClick();
            idle(300);
        }
        return settings;
    }

    /**
     * Opens the settings page [pageKey] of the settings resource [xml] as the program does (a settings
     * page of that resource, as now playing's settings item opens one, then a tap on the page's row);
     * returns the settings screen showing it.
     */
    public static androidx.preference.PreferenceFragmentCompat settingsPage(Activity a, int xml, String pageKey) throws InterruptedException {
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.nav.screens.SettingsPage(Arrays.asList(xml), true));
        idle(1000);
        androidx.preference.PreferenceFragmentCompat screen = (androidx.preference.PreferenceFragmentCompat) shown(a);
        screen.findPreference(pageKey).performClick();
        idle(500);
        return screen;
    }

    /** Selects the menu item [id] of the shown screen's toolbar, as a tap on it does. */
    public static void toolbarItem(Activity a, int id) throws InterruptedException {
        androidx.appcompat.widget.Toolbar bar = null;
        // A pager's page may show a toolbar of its own; the item is looked for up to the screen that holds the pager.
        for (Fragment f = shown(a); (bar == null || bar.getMenu().findItem(id) == null) && f != null; f = f.getParentFragment()) bar = toolbar(f.requireView());
        assertTrue("no toolbar item " + id + " in " + shown(a), bar != null && bar.getMenu().performIdentifierAction(id, 0));
        idle(1000);
    }

    /** Whether the shown screen's toolbar (or that of a screen holding it) shows the menu item [id]. */
    public static boolean toolbarItemShown(Activity a, int id) {
        for (Fragment f = shown(a); f != null; f = f.getParentFragment()) {
            androidx.appcompat.widget.Toolbar bar = toolbar(f.requireView());
            if (bar != null && bar.getMenu().findItem(id) != null) return bar.getMenu().findItem(id).isVisible();
        }
        return false;
    }

    /** The number of columns of the shown list. */
    public static int columns(Activity a) {
        return ((androidx.recyclerview.widget.GridLayoutManager) visibleList(a.getWindow().getDecorView()).getLayoutManager()).getSpanCount();
    }

    /** The colour [text] is drawn in on screen: that of its text's colour span, if it has one. */
    public static int drawnColor(Activity a, String text) {
        List<android.widget.TextView> found = new ArrayList<>();
        textViews(a.getWindow().getDecorView(), text, found);
        android.widget.TextView v = found.get(0);
        CharSequence t = v.getText();
        Object[] spans = t instanceof android.text.Spanned ? ((android.text.Spanned) t).getSpans(0, t.length(), android.text.style.ForegroundColorSpan.class) : new Object[0];
        return spans.length > 0 ? ((android.text.style.ForegroundColorSpan) spans[spans.length - 1]).getForegroundColor() : v.getCurrentTextColor();
    }

    /** Whether each shown [text] on screen has the room to be drawn whole (measured as drawn: native graphics). */
    public static boolean drawnWhole(Activity a, String text) {
        List<android.widget.TextView> found = new ArrayList<>();
        textViews(a.getWindow().getDecorView(), text, found);
        for (android.widget.TextView v : found) {
            float room = v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight();
            if (android.text.Layout.getDesiredWidth(v.getText(), v.getPaint()) > room) return false;
        }
        return !found.isEmpty();
    }

    private static void textViews(View v, String text, List<android.widget.TextView> out) {
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) out.add((android.widget.TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) textViews(((ViewGroup) v).getChildAt(i), text, out);
    }

    private static androidx.appcompat.widget.Toolbar toolbar(View v) {
        if (v instanceof androidx.appcompat.widget.Toolbar && v.isShown()) return (androidx.appcompat.widget.Toolbar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                androidx.appcompat.widget.Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The texts on screen. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The visible texts in [v]. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        Launcher.texts(v, out);
        return out;
    }

    /**
     * Selects the item [itemId] of the shown screen's toolbar menu, or of one of its submenus, as a
     * tap on it does; returns whether the screen handled it.
     */
    public static boolean tapMenuItem(Activity a, int itemId) throws InterruptedException {
        boolean handled = shownToolbar(a.getWindow().getDecorView()).getMenu().performIdentifierAction(itemId, 0);
        idle(1000);
        return handled;
    }

    private static Toolbar shownToolbar(View v) {
        if (v instanceof Toolbar && v.isShown()) return (Toolbar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar t = shownToolbar(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** The innermost resumed fragment of the screen. */
    public static Fragment shown(Activity a) {
        Fragment found = null;
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        while (true) {
            Fragment next = null;
            for (Fragment f : fm.getFragments()) if (f.isResumed() && f.getView() != null && f.getView().isShown()) next = f;
            if (next == null) return found;
            found = next;
            fm = next.getChildFragmentManager();
        }
    }

    private static RecyclerView visibleList(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getChildCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = visibleList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** A finger on the first row's drag handle moves down past the second row and lifts. */
    public static void dragFirstBelowSecond(RecyclerView rows) throws InterruptedException {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View first = rows.getChildAt(0), handle = first.findViewById(R.id.drag_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // The list is laid out between the steps, as the device does between frames.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.15f, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        idle(500); // the dropped row settles in its place
    }
}
