/*
 * Maps this app's own resource ids onto the matching resources of a separately installed skin
 * package, then inflates layouts, finds views and loads drawables through that mapping. The
 * constructor loads the skin package's Resources and a Context for it, and registerResources fills
 * m_Ids by looking up each local resource's name in the skin package; names the skin does not
 * define are left out. applySkin must run before the inflateLayout overload without a Context,
 * setWindowContext or destroy, because those use the LayoutInflater it creates. Lookups through
 * m_Ids throw a RuntimeException for an unmapped id, except getResourceId, which returns 0
 * instead.
 */
package prirelor.gmmp.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import prirelor.gmmp.R;
import prirelor.gmmp.util.GMLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Every id a caller passes in is one of this app's R values, and every method translates it
 * through m_Ids before touching the skin's Resources or views. After destroy, the Resources,
 * Context and inflater fields are null, so calls that reach them no longer have anything to work
 * with; m_Ids and the navigation flag stay as they were.
 */
public class ExternalSkin implements ISkin {
    /**
     * Tag handed to GMLog.e when inflating a skin layout throws.
     */
    private static final String TAG = "ExternalSkin";

    // Resource type names used for identifier lookups
    private static final String ID = "id";
    private static final String LAYOUT = "layout";
    private static final String DRAWABLE = "drawable";
    private static final String STYLE = "style";
    /**
     * Context for the skin package, created with no flags in the constructor; applySkin sets the
     * skin's theme on it, and inflaters built from it resolve layouts and attributes against the
     * skin package.
     */
    private Context m_RemoteContext;
    /**
     * The skin package's resource table; every value stored in m_Ids is an id in this table, so
     * these ids are only meaningful with m_RemoteRes or with views inflated from the skin, never
     * with this app's own Resources.
     */
    private Resources m_RemoteRes;
    /**
     * Null until applySkin runs and again after destroy; carries the SkinInflaterFactory that
     * setWindowContext and destroy reach by casting getFactory() back to that type.
     */
    private LayoutInflater m_LayoutInflater;
    private PackageManager m_PkgMgr;
    private String m_PackageName;
    /**
     * Local R id to skin resource id. Holds only nonzero remote ids, and one map serves layouts,
     * view ids, drawables and the style together, which works because Android R ids of different
     * resource types in one package do not collide.
     */
    private Map<Integer, Integer> m_Ids;
    /**
     * When false, applySkin also switches the caller's own context to a blank dark theme;
     * otherwise the flag is only reported back by getUseOldNavigationStyle.
     */
    private boolean m_OldNavigationStyle;

    /**
     * m_PackageName and m_RemoteRes must be set before registerResources is called at the end,
     * because every register helper looks names up in that Resources object scoped to that package
     * name.
     */
    public ExternalSkin(Context TheContext, String PackageName, boolean OldNavigationStyle)
            throws PackageManager.NameNotFoundException {
        m_PkgMgr = TheContext.getPackageManager();
        m_PackageName = PackageName;
        // Both this call and createPackageContext below throw NameNotFoundException when no
        // package of that name is installed, and the exception leaves the constructor unhandled,
        // so no half-built skin is returned.
        m_RemoteRes = m_PkgMgr.getResourcesForApplication(PackageName);
        m_RemoteContext = TheContext.createPackageContext(m_PackageName, 0);
        m_OldNavigationStyle = OldNavigationStyle;
        // Runs last so the name lookups see the loaded skin resources; from here on m_Ids is
        // non-null for the life of the object.
        registerResources();
    }

    /**
     * Applies the skin's theme and sets up the skin's layout inflater
     */
    @Override
    public void applySkin(Context TheContext) {
        // Only the newer navigation style re-themes the caller's context; with the old style the
        // caller keeps whatever theme it already had.
        if (!m_OldNavigationStyle) {
            TheContext.setTheme(R.style.GMMPTheme_HoloDark_Blank);
        }
        // The skin's own no-title style is used when registerStyle found it; when the skin lacks a
        // style of that name, getResourceId yields 0 and that 0 is what setTheme receives.
        m_RemoteContext.setTheme(getResourceId(R.style.GMMPNoTitleStyle));
        // The inflater is taken from the skin context after its theme is set, so views inflated
        // through it pick up the skin's theme and resources.
        m_LayoutInflater = LayoutInflater.from(m_RemoteContext);
        // Set once here; destroy and setWindowContext later cast getFactory() back to
        // SkinInflaterFactory, so this inflater must keep this factory for those casts to succeed.
        m_LayoutInflater.setFactory(new SkinInflaterFactory());
    }

    /**
     * Sets the theme used for preferences
     */
    @Override
    public void setPreferenceTheme(Context TheContext) {
        // Preferences always get this app's titled dark theme, whatever the skin or navigation
        // style.
        TheContext.setTheme(R.style.GMMPTheme_HoloDark_Title);
    }

    /**
     * Releases the skin
     * Set any data members to null
     */
    @Override
    public void destroy() {
        // Clears the handles to the skin package; m_Ids, m_PackageName and m_OldNavigationStyle
        // are left untouched.
        m_PkgMgr = null;
        m_RemoteRes = null;
        m_RemoteContext = null;
        // The factory has to be read before m_LayoutInflater is cleared two lines below;
        // dereferencing m_LayoutInflater here also means destroy relies on applySkin having run
        // first.
        SkinInflaterFactory factory = (SkinInflaterFactory) m_LayoutInflater.getFactory();
        // Clearing the window context drops the factory's hold on whatever context
        // setWindowContext last passed in.
        factory.setWindowContext(null);
        m_LayoutInflater = null;
    }

    /**
     * If a Skin needs to use the Context from the current Window
     * this function enables proper context switching
     */
    @Override
    public void setWindowContext(Context WindowContext) {
        ((SkinInflaterFactory) m_LayoutInflater.getFactory()).setWindowContext(WindowContext);
    }

    /**
     * Returns whether the old navigation style is used
     */
    @Override
    public boolean getUseOldNavigationStyle() {
        return m_OldNavigationStyle;
    }

    /**
     * Equivalent to LayoutInflater.inflate
     */
    @Override
    public View inflateLayout(int LayoutId, ViewGroup Root, boolean AttachToRoot) {
        // Translates the local layout id; for example inflateLayout(R.layout.list_item, parent,
        // false) finds the id that registerLayout stored for the skin layout named "list_item",
        // and throws here if the skin had no layout by that name.
        Integer remote_id = m_Ids.get(LayoutId);
        // The register helpers never store 0, so in practice this throws only for ids that were
        // never registered or whose name the skin lacks; the 0 test is an extra guard on the same
        // condition.
        if ((remote_id == null) || (remote_id == 0))
            throw new RuntimeException("Cannot find remote resource id for layoutid: " + LayoutId);
        View inflated_view;
        // getLayout gives a parser over the skin's compiled layout XML; the finally block closes
        // it whether inflation succeeds or throws.
        XmlResourceParser parser = m_RemoteRes.getLayout(remote_id);
        try {
            // Uses the factory-bearing inflater from applySkin, so this overload needs applySkin
            // to have run.
            inflated_view = m_LayoutInflater.inflate(parser, Root, AttachToRoot);
        } catch (Throwable tr) {
            // Any Throwable during inflation, Errors included, is passed to GMLog.e and does not
            // reach the caller.
            GMLog.e(TAG, tr);
            // The caller still gets a non-null view: an empty LinearLayout on the skin context. It
            // is not attached to Root even when AttachToRoot is true, and searching it for child
            // views finds nothing.
            inflated_view = new LinearLayout(m_RemoteContext);
        } finally {
            // Runs on both paths, so the parser is released even when the fallback view is
            // returned.
            parser.close();
        }
        return inflated_view;
    }

    /**
     * Equivalent to LayoutInflater.inflate
     */
    @Override
    public View inflateLayout(Context TheContext, int LayoutId, ViewGroup Root, boolean AttachToRoot) {
        // Takes an inflater from the skin context on each call instead of m_LayoutInflater and
        // sets no factory on it here, so this overload does not depend on applySkin having run.
        LayoutInflater inflater = LayoutInflater.from(m_RemoteContext);
        Integer remote_id = m_Ids.get(LayoutId);
        if ((remote_id == null) || (remote_id == 0))
            throw new RuntimeException("Cannot find remote resource id for layoutid: " + LayoutId);
        View inflated_view;
        XmlResourceParser parser = m_RemoteRes.getLayout(remote_id);
        try {
            // Inflation still reads the skin's layout through the skin context; TheContext plays
            // no part unless this throws.
            inflated_view = inflater.inflate(parser, Root, AttachToRoot);
        } catch (Throwable tr) {
            GMLog.e(TAG, tr);
            // Here the fallback placeholder is built on the caller's context rather than the skin
            // context, so its theme and resources come from TheContext.
            inflated_view = new LinearLayout(TheContext);
        } finally {
            parser.close();
        }
        return inflated_view;
    }

    /**
     * Returns a View from an inflated layout
     */
    @Override
    public View findViewById(View TheView, int ResId) {
        // Views inflated from a skin layout carry the skin's ids, so the local ResId is translated
        // before searching; an unregistered id throws, while a registered id that is absent from
        // this particular tree gives null from View.findViewById.
        Integer remote_id = m_Ids.get(ResId);
        if ((remote_id == null) || (remote_id == 0))
            throw new RuntimeException("Cannot find remote resource id for resid: " + ResId);
        // Only finds views whose ids come from the skin package, such as those created by
        // inflateLayout; views built from this app's own layouts carry local ids that will not
        // match.
        return TheView.findViewById(remote_id);
    }

    /**
     * Returns a View from an inflated layout
     */
    @Override
    public View findViewById(Activity TheActivity, int ResId) {
        // Same translation for an Activity; the skin id is searched in the activity's window, so
        // it matches only if the content there was inflated from the skin.
        Integer remote_id = m_Ids.get(ResId);
        if ((remote_id == null) || (remote_id == 0))
            throw new RuntimeException("Cannot find remote resource id for resid: " + ResId);
        return TheActivity.findViewById(remote_id);
    }

    /**
     * Returns a View from an inflated Dialog
     */
    @Override
    public View findViewById(Dialog TheDialog, int ResId) {
        // Same translation for a Dialog's content; an unregistered id throws before the dialog is
        // searched.
        Integer remote_id = m_Ids.get(ResId);
        if ((remote_id == null) || (remote_id == 0))
            throw new RuntimeException("Cannot find remote resource id for resid: " + ResId);
        return TheDialog.findViewById(remote_id);
    }

    /**
     * Returns the skin's resource id for a local id, or 0 if none is registered
     */
    @Override
    public int getResourceId(int LocalId) {
        // Unlike the other lookups this never throws: a missing map or a missing entry both give
        // 0, so a caller can test whether the skin supplies a resource. For example applySkin
        // receives 0 for R.style.GMMPNoTitleStyle when the skin has no style with that name.
        if (m_Ids == null)
            return 0;
        Integer result = m_Ids.get(LocalId);
        if (result == null)
            return 0;
        // Unboxing cannot meet null here because the null case returned above.
        return result;
    }

    /**
     * Returns a Drawable matching the id specified
     */
    @Override
    public Drawable getDrawable(int ResId) {
        // Throws rather than returning null for an unmapped id; to treat a drawable as optional, a
        // caller can first check getResourceId for 0.
        Integer remote_id = m_Ids.get(ResId);
        if ((remote_id == null) || (remote_id == 0))
            throw new RuntimeException("Cannot find remote drawable id for resid: " + ResId);
        // Loaded straight from the skin's Resources by its remote id, not through the themed skin
        // context.
        return m_RemoteRes.getDrawable(remote_id);
    }

    /**
     * Returns the context of the skin
     */
    @Override
    public Context getContext() {
        // Null after destroy; before that it is the themed skin context once applySkin has run.
        return m_RemoteContext;
    }

    /**
     * Registers and stores the resource identifiers for the Skin
     */
    private void registerResources() {
        // A fresh map each time; each register call below looks a name up in the skin and stores
        // the pair only when it is found, so a skin may define any subset of these resources. When
        // one local id is registered twice, the later lookup replaces the earlier result, and the
        // local and remote names usually match but need not.
        m_Ids = new HashMap<>();
        // The style entry is the one applySkin reads back through getResourceId to theme the skin
        // context.
        registerStyle(R.style.GMMPNoTitleStyle, "GMMPNoTitleStyle");

        registerLayout(R.layout.default_list_layout, "default_list_layout");

        registerLayout(R.layout.list_item, "list_item");
        registerLayout(R.layout.list_test, "list_test");
        registerLayout(R.layout.list_item_small, "list_item_small");
        // View ids are looked up under the "id" type, so the skin's layouts must declare their
        // views with these exact id names for findViewById to locate them.
        registerId(R.id.def_listitem, "def_listitem");
        registerDrawable(R.drawable.gradient_now_playing, "gradient_now_playing");
        registerDrawable(R.drawable.spinner_background_default, "spinner_background_default");
        registerDrawable(R.drawable.action_bar_background, "action_bar_background");
        registerDrawable(R.drawable.ics_gradient_background, "ics_gradient_background");

        /* Start Title Bar */
        registerLayout(R.layout.title_bar, "title_bar");

        registerId(R.id.title_bar_quicknav_control_button, "title_bar_quicknav_control_button");
        registerId(R.id.title_bar_main_title, "title_bar_main_title");

        registerDrawable(R.drawable.selector_arrow_up, "selector_arrow_up");

        registerDrawable(R.drawable.selector_arrow_down, "selector_arrow_down");

        /* Start Browser */
        registerLayout(R.layout.browser_layout, "browser_layout");

        registerLayout(R.layout.browser_folder_listitem, "browser_folder_listitem");
        registerLayout(R.layout.browser_folder_simple_listitem, "browser_folder_simple_listitem");
        registerLayout(R.layout.browser_failsafe_folder_listitem, "browser_failsafe_folder_listitem");
        registerLayout(R.layout.browser_back_listitem, "browser_back_listitem");
        registerLayout(R.layout.browser_file_listitem, "browser_file_listitem");
        registerLayout(R.layout.browser_playlist_listitem, "browser_playlist_listitem");

        registerId(R.id.browser_folder_listitem_foldername, "browser_folder_listitem_foldername");
        registerId(R.id.browser_folder_listitem_filecount, "browser_folder_listitem_filecount");
        registerId(R.id.browser_folder_listitem_subfolders, "browser_folder_listitem_subfolders");

        registerId(R.id.browser_file_listitem_filename, "browser_file_listitem_filename");
        registerId(R.id.browser_file_listitem_size, "browser_file_listitem_size");
        registerId(R.id.browser_file_listitem_type, "browser_file_listitem_type");

        registerId(R.id.browser_current_location_text, "browser_current_location_text");
        registerId(R.id.browser_play_icon, "browser_play_icon");

        /* Start Library */
        registerLayout(R.layout.library_layout, "library_layout");

        registerLayout(R.layout.library_genre_listitem, "library_genre_listitem");
        registerLayout(R.layout.library_artist_listitem, "library_artist_listitem");
        registerLayout(R.layout.library_album_withart_listitem, "library_album_withart_listitem");
        registerLayout(R.layout.library_album_listitem, "library_album_listitem");
        registerLayout(R.layout.library_track_listitem, "library_track_listitem");
        registerLayout(R.layout.library_alltracks_listitem, "library_alltracks_listitem");
        registerLayout(R.layout.library_song_header, "library_song_header");

        registerId(R.id.library_header, "library_header");
        registerId(R.id.library_song_header_album, "library_song_header_album");
        registerId(R.id.library_song_header_artist, "library_song_header_artist");
        registerId(R.id.library_song_header_art, "library_song_header_art");
        registerId(R.id.library_song_header_year, "library_song_header_year");
        registerId(R.id.albumlist_album, "albumlist_album");
        registerId(R.id.albumlist_artist, "albumlist_artist");

        registerId(R.id.library_genre_listitem_genre, "library_genre_listitem_genre");
        registerId(R.id.library_genre_listitem_artistcount, "library_genre_listitem_artistcount");
        registerId(R.id.library_genre_listitem_albumcount, "library_genre_listitem_albumcount");
        registerId(R.id.library_genre_listitem_trackcount, "library_genre_listitem_trackcount");

        registerId(R.id.library_artist_listitem_artist, "library_artist_listitem_artist");
        registerId(R.id.library_artist_listitem_albumcount, "library_artist_listitem_albumcount");
        registerId(R.id.library_artist_listitem_trackcount, "library_artist_listitem_trackcount");

        registerId(R.id.library_album_listitem_album, "library_album_listitem_album");
        registerId(R.id.library_album_listitem_artist, "library_album_listitem_artist");
        registerId(R.id.library_album_listitem_year, "library_album_listitem_year");
        registerId(R.id.library_album_listitem_trackcount, "library_album_listitem_trackcount");
        registerId(R.id.library_album_listitem_duration, "library_album_listitem_duration");
        registerId(R.id.library_album_listitem_albumart, "library_album_listitem_albumart");

        registerId(R.id.library_track_listitem_trackduration, "library_track_listitem_trackduration");
        registerId(R.id.library_track_listitem_track, "library_track_listitem_track");
        registerId(R.id.library_track_listitem_trackno, "library_track_listitem_trackno");
        registerId(R.id.library_track_listitem_artist, "library_track_listitem_artist");
        registerId(R.id.library_track_listitem_year, "library_track_listitem_year");
        registerId(R.id.library_track_listitem_album, "library_track_listitem_album");
        registerId(R.id.library_track_listitem_artist, "library_track_listitem_artist");

        /* Default Album Cover */
        registerDrawable(R.drawable.album_cover_list, "album_cover_list");

        /* Start Now Playing */
        registerLayout(R.layout.now_playing, "now_playing");
        registerLayout(R.layout.now_playing_metadata_entry, "now_playing_metadata_entry");

        registerId(R.id.now_playing_background, "now_playing_background");

        registerId(R.id.now_playing_album_art, "now_playing_album_art");

        registerId(R.id.now_playing_touch_area, "now_playing_touch_area");

        registerId(R.id.now_playing_shuffle_indicator, "now_playing_shuffle_indicator");
        registerId(R.id.now_playing_repeat_indicator, "now_playing_repeat_indicator");

        registerId(R.id.now_playing_media_controls, "now_playing_media_controls");

        registerId(R.id.now_playing_metadata_root, "now_playing_metadata_root");
        registerLayout(R.layout.now_playing_metadata_rating_entry, "now_playing_metadata_rating_entry");
        registerId(R.id.now_playing_rating_view, "now_playing_rating_view");
        registerId(R.id.now_playing_metadata_prefix, "now_playing_metadata_prefix");
        registerId(R.id.now_playing_metadata_icon, "now_playing_metadata_icon");
        registerId(R.id.now_playing_metadata_text_view, "now_playing_metadata_text_view");

        registerDrawable(R.drawable.artist_icon, "artist_icon");
        registerDrawable(R.drawable.album_icon, "album_icon");
        registerDrawable(R.drawable.song_icon, "song_icon");
        registerDrawable(R.drawable.genre_icon, "genre_icon");
        registerDrawable(R.drawable.file_icon, "file_icon");
        registerDrawable(R.drawable.folder_icon, "folder_icon");
        registerDrawable(R.drawable.shuffle_white, "shuffle_white");
        registerDrawable(R.drawable.shuffle_cyan, "shuffle_cyan");
        registerDrawable(R.drawable.repeat_white, "repeat_white");
        registerDrawable(R.drawable.default_album_cover, "default_album_cover");

        /* Start Media Controls */
        registerLayout(R.layout.media_controls_seek_buttons, "media_controls_seek_buttons");
        registerLayout(R.layout.media_controls, "media_controls");

        registerId(R.id.media_controls_current_time, "media_controls_current_time");
        registerId(R.id.media_controls_total_time, "media_controls_total_time");
        registerId(R.id.media_controls_playpause, "media_controls_playpause");
        registerId(R.id.media_controls_seek_back, "media_controls_seek_back");
        registerId(R.id.media_controls_seek_forward, "media_controls_seek_forward");
        registerId(R.id.media_controls_repeat, "media_controls_repeat");
        registerId(R.id.media_controls_shuffle, "media_controls_shuffle");
        registerId(R.id.media_controls_skip_back, "media_controls_skip_back");
        registerId(R.id.media_controls_skip_forward, "media_controls_skip_forward");
        registerId(R.id.media_controls_seek_bar, "media_controls_seek_bar");

        registerDrawable(R.drawable.media_pause_button_inverse, "media_pause_button_inverse");
        registerDrawable(R.drawable.media_play_button_inverse, "media_play_button_inverse");

        /* Start Seek Bar Preference*/
        registerLayout(R.layout.seek_bar_preference_layout, "seek_bar_preference_layout");

        registerId(R.id.seek_bar_preference_seek_bar, "seek_bar_preference_seek_bar");
        registerId(R.id.seek_bar_preference_text, "seek_bar_preference_text");

        /* Start Playlists */
        registerLayout(R.layout.playlist_layout, "playlist_layout");

        registerLayout(R.layout.playlist_item_default, "playlist_item_default");
        registerLayout(R.layout.playlist_item_highlight, "playlist_item_highlight");
        registerLayout(R.layout.playlist_file_item, "playlist_file_item");

        registerId(R.id.playlist_item_title, "playlist_item_title");
        registerId(R.id.playlist_item_artist, "playlist_item_artist");
        registerId(R.id.playlist_item_trackduration, "playlist_item_trackduration");
        registerId(R.id.playlist_item_trackno, "playlist_item_trackno");
        registerId(R.id.playlist_item_root, "playlist_item_root");
        registerId(R.id.playlist_file_listitem_name, "playlist_file_listitem_name");

        registerId(R.id.picker, "picker");

        registerId(R.id.playlist_stats_layout, "playlist_stats_layout");
        registerId(R.id.playlist_stats_time_text, "playlist_stats_time_text");
        registerId(R.id.playlist_stats_pos_text, "playlist_stats_pos_text");

        registerLayout(R.layout.playlist_files_layout, "playlist_files_layout");
        registerId(R.id.playlist_file_listitem_name, "playlist_file_listitem_name");

        /* Start Tab Icons */
        registerDrawable(R.drawable.nowplaying, "nowplaying");
        registerDrawable(R.drawable.nowplaying_colorless, "nowplaying_colorless");

        registerDrawable(R.drawable.playlist, "playlist");
        registerDrawable(R.drawable.playlist_colorless, "playlist_colorless");

        registerDrawable(R.drawable.artist, "artist");
        registerDrawable(R.drawable.artist_colorless, "artist_colorless");

        registerDrawable(R.drawable.album, "album");
        // Two local drawables, album and album_hack, are both looked up under the skin name
        // "album", so one skin image serves both local ids.
        registerDrawable(R.drawable.album_hack, "album");
        registerDrawable(R.drawable.album_colorless, "album_colorless");

        registerDrawable(R.drawable.genre, "genre");
        registerDrawable(R.drawable.genre_colorless, "genre_colorless");

        registerDrawable(R.drawable.song, "song");
        registerDrawable(R.drawable.song_colorless, "song_colorless");

        registerDrawable(R.drawable.browser, "browser");
        registerDrawable(R.drawable.browser_colorless, "browser_colorless");

        registerDrawable(R.drawable.equalizer, "equalizer");
        registerDrawable(R.drawable.equalizer_colorless, "equalizer_colorless");

        registerDrawable(R.drawable.search, "search");
        registerDrawable(R.drawable.search_colorless, "search_colorless");

        registerDrawable(R.drawable.playlists, "playlists");
        registerDrawable(R.drawable.playlists_colorless, "playlists_colorless");

        registerDrawable(R.drawable.smart, "smart");
        registerDrawable(R.drawable.smart_colorless, "smart_colorless");

        registerDrawable(R.drawable.selector_quicknav_button, "selector_quicknav_button");
        registerDrawable(R.drawable.selector_quicknav_button_vert, "selector_quicknav_button_vert");

        registerDrawable(R.drawable.tab_indicator_holo, "tab_indicator_holo");
        registerDrawable(R.drawable.tab_indicator_holo_right, "tab_indicator_holo_right");
        registerDrawable(R.drawable.tab_indicator_holo_left, "tab_indicator_holo_left");
        registerDrawable(R.drawable.tab_indicator_holo_bottom, "tab_indicator_holo_bottom");

        // Here the local and remote names differ: the local rating-star drawables ending in
        // _default are looked up in the skin under names ending in _holo_dark, so a skin must use
        // those names to supply them.
        registerDrawable(R.drawable.rate_star_big_on_default, "rate_star_big_on_holo_dark");
        registerDrawable(R.drawable.rate_star_big_half_default, "rate_star_big_half_holo_dark");
        registerDrawable(R.drawable.rate_star_big_off_holo_dark, "rate_star_big_off_holo_dark");

        registerLayout(R.layout.spinner_text_item, "spinner_text_item");
        registerLayout(R.layout.dsp_layout, "dsp_layout");

        // DSP
        registerId(R.id.eq_balance_layout, "eq_balance_layout");
        registerId(R.id.eq_preset_spinner, "eq_preset_spinner");
        registerId(R.id.eq_toggle_button, "eq_toggle_button");
        registerId(R.id.eq_limiter_toggle_button, "eq_limiter_toggle_button");
        registerId(R.id.eq_vert_layout, "eq_vert_layout");
        registerId(R.id.eq_preamp_layout, "eq_preamp_layout");
        registerId(R.id.eq_balance_layout, "eq_balance_layout");

        registerLayout(R.layout.dsp_seperator, "dsp_seperator");

        registerLayout(R.layout.plus_minus_seek_bar, "plus_minus_seek_bar");
        registerId(R.id.eq_seperator_freq, "eq_seperator_freq");
        registerId(R.id.eq_seperator_gain, "eq_seperator_gain");

        registerId(R.id.precision_seekbar_minus_image, "precision_seekbar_minus_image");
        registerId(R.id.precision_seekbar_plus_image, "precision_seekbar_plus_image");
        registerId(R.id.precision_seekbar_seekbar, "precision_seekbar_seekbar");

        // EQ Buttons
        registerDrawable(R.drawable.eq_minus_button, "eq_minus_button");
        registerDrawable(R.drawable.eq_plus_button, "eq_plus_button");

        // Search
        registerLayout(R.layout.search_layout, "search_layout");
        registerLayout(R.layout.search_list_header, "search_list_header");

        registerId(R.id.search_edit_text, "search_edit_text");
        registerId(R.id.search_clear_button, "search_clear_button");
        registerId(R.id.search_search_button, "search_search_button");

        //About dialog
        registerLayout(R.layout.about_dialog, "about_dialog");

        registerId(R.id.about_dialog_about_button, "about_dialog_about_button");
        registerId(R.id.about_dialog_licenses_button, "about_dialog_licenses_button");
        registerId(R.id.about_dialog_changelog_button, "about_dialog_changelog_button");
        registerId(R.id.about_dialog_text, "about_dialog_text");
        registerId(R.id.about_unlocker, "about_unlocker");
        registerId(R.id.about_dialog_scroll, "about_dialog_scroll");

        //Compatibility dialog
        registerLayout(R.layout.compatibility_item, "compatibility_item");
        registerLayout(R.layout.compatibility, "compatibility");

        registerId(R.id.compatiblity_gridview, "compatiblity_gridview");

        // Error Log
        registerLayout(R.layout.error_log_layout, "error_log_layout");
        registerLayout(R.layout.error_submit_layout, "error_submit_layout");

        registerId(R.id.error_log_clear_button, "error_log_clear_button");
        registerId(R.id.error_log_submit_report_button, "error_log_submit_report_button");
        registerId(R.id.error_log_list, "error_log_list");
        registerId(R.id.error_submit_issue_text, "error_submit_issue_text");
        registerId(R.id.error_submit_email_text, "error_submit_email_text");

        // Image Selector
        registerLayout(R.layout.image_selector, "image_selector");

        registerId(R.id.image_selector_select_button, "image_selector_select_button");
        registerId(R.id.image_selector_cancel_button, "image_selector_cancel_button");
        registerId(R.id.image_selector_spinner, "image_selector_spinner");
        registerId(R.id.image_selector_search_layout, "image_selector_search_layout");
        registerId(R.id.image_selector, "image_selector");
        registerId(R.id.image_selector_powered_by_text, "image_selector_powered_by_text");
        registerId(R.id.image_selector_hyperlink, "image_selector_hyperlink");

        // Lock screen
        registerLayout(R.layout.lockscreen_button_layout, "lockscreen_button_layout");

        registerId(R.id.now_playing_parent, "now_playing_parent");
        registerId(R.id.lockscreen_unlock_button, "lockscreen_unlock_button");

        // Scanner Layout
        registerLayout(R.layout.scanner_layout, "scanner_layout");

        registerId(R.id.scanner_start_button, "scanner_start_button");
        registerId(R.id.scanner_scan_paths_button, "scanner_scan_paths_button");
        registerId(R.id.scanner_ignore_paths_button, "scanner_ignore_paths_button");
        registerId(R.id.scanner_ignore_album_artist, "scanner_ignore_album_artist");

        registerId(R.id.scanner_new_files_checkBox, "scanner_new_files_checkBox");
        registerId(R.id.scanner_follow_nomedia, "scanner_follow_nomedia");
        registerId(R.id.scanner_format_tags, "scanner_format_tags");
        registerId(R.id.scanner_separate_folder_albums, "scanner_separate_folder_albums");

        registerId(R.id.scanner_delete, "scanner_delete");
        registerId(R.id.scanner_cue_support, "scanner_cue_support");

        // Skin Selector
        registerLayout(R.layout.skin_selector, "skin_selector");

        registerId(R.id.skin_selector, "skin_selector");
        registerId(R.id.skin_selector_number, "skin_selector_number");
        registerId(R.id.skin_selector_skin_name, "skin_selector_skin_name");

        // Tag Editor
        registerLayout(R.layout.tag_editor_artist, "tag_editor_artist");
        registerLayout(R.layout.tag_editor_album, "tag_editor_album");
        registerLayout(R.layout.tag_editor_track, "tag_editor_track");
        registerLayout(R.layout.tag_editor_genre, "tag_editor_genre");

        registerId(R.id.save_button, "save_button");
        registerId(R.id.cancel_button, "cancel_button");

        registerId(R.id.tag_editor_artist_checkbox, "tag_editor_artist_checkbox");
        registerId(R.id.tag_editor_artist_text, "tag_editor_artist_text");
        registerId(R.id.tag_editor_genre_checkbox, "tag_editor_genre_checkbox");
        registerId(R.id.tag_editor_genre_text, "tag_editor_genre_text");
        registerId(R.id.tag_editor_albumartist_checkbox, "tag_editor_albumartist_checkbox");
        registerId(R.id.tag_editor_albumartist_text, "tag_editor_albumartist_text");
        registerId(R.id.tag_editor_album_checkbox, "tag_editor_album_checkbox");
        registerId(R.id.tag_editor_album_text, "tag_editor_album_text");
        registerId(R.id.tag_editor_genre_checkbox, "tag_editor_genre_checkbox");
        registerId(R.id.tag_editor_genre_text, "tag_editor_genre_text");
        registerId(R.id.tag_editor_year_checkbox, "tag_editor_year_checkbox");
        registerId(R.id.tag_editor_year_text, "tag_editor_year_text");
        registerId(R.id.tag_editor_trackname_checkbox, "tag_editor_trackname_checkbox");
        registerId(R.id.tag_editor_trackname_text, "tag_editor_trackname_text");
        registerId(R.id.tag_editor_trackno_checkbox, "tag_editor_trackno_checkbox");
        registerId(R.id.tag_editor_trackno_text, "tag_editor_trackno_text");
        registerId(R.id.tag_editor_discno_text, "tag_editor_discno_text");
        registerId(R.id.tag_editor_comment_text, "tag_editor_comment_text");
        registerId(R.id.tag_editor_discno_checkbox, "tag_editor_discno_checkbox");
        registerId(R.id.tag_editor_comment_checkbox, "tag_editor_comment_checkbox");

        // Seekbar Preference
        registerLayout(R.layout.seek_bar_preference_layout, "seek_bar_preference_layout");

        registerId(R.id.seek_bar_preference_seek_bar, "seek_bar_preference_seek_bar");
        registerId(R.id.seek_bar_preference_text, "seek_bar_preference_text");

        // Time Select
        registerLayout(R.layout.time_select_layout, "time_select_layout");

        registerId(R.id.time_select_hour_minus, "time_select_hour_minus");
        registerId(R.id.time_select_minute_minus, "time_select_minute_minus");
        registerId(R.id.time_select_second_minus, "time_select_second_minus");
        registerId(R.id.time_select_hour_plus, "time_select_hour_plus");
        registerId(R.id.time_select_minute_plus, "time_select_minute_plus");
        registerId(R.id.time_select_second_plus, "time_select_second_plus");
        registerId(R.id.time_select_hour_text, "time_select_hour_text");
        registerId(R.id.time_select_minute_text, "time_select_minute_text");
        registerId(R.id.time_select_second_text, "time_select_second_text");

        // Header
        registerLayout(R.layout.header_list_item, "header_list_item");

        // Folder Input / Ignore
        registerLayout(R.layout.path_input_dialog, "path_input_dialog");

        registerId(R.id.path_input_dialog_add_button, "path_input_dialog_add_button");
        registerId(R.id.path_input_dialog_remove_button, "path_input_dialog_remove_button");
        registerId(R.id.path_input_dialog_save_button, "path_input_dialog_save_button");
        registerId(R.id.path_input_dialog_clear_button, "path_input_dialog_clear_button");
        registerId(R.id.path_input_dialog_browse_button, "path_input_dialog_browse_button");
        registerId(R.id.path_input_dialog_listview, "path_input_dialog_listview");
        registerId(R.id.path_input_dialog_edit_text, "path_input_dialog_edit_text");

        // Whats New Dialog
        registerLayout(R.layout.whats_new_layout, "whats_new_layout");

        registerId(R.id.whats_new_okay_button, "whats_new_okay_button");
        registerId(R.id.whats_new_rate_button, "whats_new_rate_button");
        registerId(R.id.whats_new_text, "whats_new_text");

        // Help Dialog
        registerLayout(R.layout.help_layout, "help_layout");

        registerId(R.id.help_okay_button, "help_okay_button");
        registerId(R.id.help_more_button, "help_more_button");
        registerId(R.id.help_text, "help_text");

        // Smart Playlists
        registerLayout(R.layout.smart_playlists_layout, "smart_playlists_layout");
        // The local smart_playlist_item_default layout is looked up in the skin under the
        // different name smart_playlist_item_holo_dark.
        registerLayout(R.layout.smart_playlist_item_default, "smart_playlist_item_holo_dark");

        registerId(R.id.smart_playlist_name, "smart_playlist_name");

        // Smart Editor
        registerLayout(R.layout.smart_editor_layout, "smart_editor_layout");
        registerLayout(R.layout.smart_spinner_text_item, "smart_spinner_text_item");
        registerLayout(R.layout.smart_editor_rule_layout, "smart_editor_rule_layout");
        registerLayout(R.layout.smart_editor_default_value_layout, "smart_editor_default_value_layout");
        registerLayout(R.layout.smart_editor_time_value_layout, "smart_editor_time_value_layout");
        registerLayout(R.layout.smart_editor_calender_value_layout, "smart_editor_calender_value_layout");

        registerId(R.id.smart_main_layout, "smart_main_layout");
        registerId(R.id.smart_rule_field_spinner, "smart_rule_field_spinner");
        registerId(R.id.smart_rule_operator_spinner, "smart_rule_operator_spinner");
        registerId(R.id.smart_rule_plus_button, "smart_rule_plus_button");
        registerId(R.id.smart_rule_minus_button, "smart_rule_minus_button");
        registerId(R.id.smart_value_layout, "smart_value_layout");
        registerId(R.id.smart_value_editbox, "smart_value_editbox");
        registerId(R.id.smart_value_time_unit_spinner, "smart_value_time_unit_spinner");
        registerId(R.id.smart_calendar_button, "smart_calendar_button");
        registerId(R.id.smart_match_spinner, "smart_match_spinner");
        registerId(R.id.smart_order_by_spinner, "smart_order_by_spinner");
        registerId(R.id.smart_asc_desc_spinner, "smart_asc_desc_spinner");
        registerId(R.id.smart_cancel_button, "smart_cancel_button");
        registerId(R.id.smart_save_button, "smart_save_button");
        registerId(R.id.smart_name_text, "smart_name_text");
        registerId(R.id.smart_limit_edittext, "smart_limit_edittext");

        // View Order Dialog
        registerLayout(R.layout.view_order_layout, "view_order_layout");
        registerLayout(R.layout.view_order_item_layout, "view_order_item_layout");

        registerId(R.id.view_order_item_name, "view_order_item_name");
        registerId(R.id.view_order_save_button, "view_order_save_button");
        registerId(R.id.view_order_cancel_button, "view_order_cancel_button");

        // Custom Metadata Dialog
        registerLayout(R.layout.custom_metadata_layout, "custom_metadata_layout");

        registerId(R.id.metadata_legend_text, "metadata_legend_text");
        registerId(R.id.metadata_icon_spinner, "metadata_icon_spinner");
        registerId(R.id.metadata_cancel_button, "metadata_cancel_button");
        registerId(R.id.metadata_save_button, "metadata_save_button");
        registerId(R.id.metadata_line_text, "metadata_line_text");

        // Rating Dialog
        registerLayout(R.layout.rating_dialog_layout, "rating_dialog_layout");
        registerId(R.id.rating_bar, "rating_bar");
    }

    /**
     * Helper function to register a layout id
     */
    private void registerLayout(int LayoutId, String LayoutIdString) {
        // getIdentifier returns 0 when the skin package has no layout with that name, and that
        // case is skipped so the map never holds 0. Matching by name is what ties the two packages
        // together, since each assigns its numeric ids independently.
        int id = m_RemoteRes.getIdentifier(LayoutIdString, LAYOUT, m_PackageName);
        if (id != 0)
            m_Ids.put(LayoutId, id);
    }

    /**
     * Helper function to register a view id
     */
    private void registerId(int Id, String IdString) {
        // Same for the id type; for example registerId(R.id.rating_bar, "rating_bar") stores the
        // skin's id only if the skin declares an id named rating_bar, and otherwise leaves
        // R.id.rating_bar unmapped so findViewById throws for it.
        int id = m_RemoteRes.getIdentifier(IdString, ID, m_PackageName);
        if (id != 0)
            m_Ids.put(Id, id);
    }

    /**
     * Helper function to register a drawable id
     */
    private void registerDrawable(int Id, String IdString) {
        // Same for drawables; the stored remote id is what getDrawable later loads from
        // m_RemoteRes.
        int id = m_RemoteRes.getIdentifier(IdString, DRAWABLE, m_PackageName);
        if (id != 0)
            m_Ids.put(Id, id);
    }

    /**
     * Helper function to register a style id
     */
    private void registerStyle(int Id, String IdString) {
        // Same for styles; registerResources makes one such call, for GMMPNoTitleStyle, whose
        // result applySkin applies to the skin context.
        int id = m_RemoteRes.getIdentifier(IdString, STYLE, m_PackageName);
        if (id != 0)
            m_Ids.put(Id, id);
    }
}
