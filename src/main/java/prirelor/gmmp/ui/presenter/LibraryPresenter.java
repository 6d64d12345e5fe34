/*
 * Drives a library list of genres, artists, albums and songs inside LibraryFragment2. Loader
 * results arrive in onLoadFinished, which either swaps the cursor into the LibraryCursorAdapter
 * already shown or builds a new one, optionally wrapped in a SectionedAdapter whose "Header"
 * section holds shortcut rows such as all albums or all songs. Clicks go through onItemClick,
 * which either plays a track according to preferences or records the clicked id in artistId,
 * albumId or songId and asks the fragment to open the next section. Context-menu actions turn a
 * list position into MediaTrack lists through getSelectionTracks or buildTrackList and hand them
 * to MusicService, PlaylistManager or a delete task. The header above the list changes per
 * section, and earlier header views are kept on a stack so that a step back restores them.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.preference.PreferenceManager;
import androidx.loader.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.ImageSelectorActivity;
import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.adapters.HeaderAdapter;
import prirelor.gmmp.adapters.LibraryCursorAdapter;
import prirelor.gmmp.adapters.SectionedAdapter;
import prirelor.gmmp.adapters.SectionedListAdapter;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.PlaybackController;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.AdapterFactory;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.events.PlayerState;
import prirelor.gmmp.events.PlaylistManager;
import prirelor.gmmp.fragments.LibraryFragment2;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.loaders.LibraryLoadResult;
import prirelor.gmmp.loaders.LibraryLoaderInfo;
import prirelor.gmmp.theme.DialogBuilder;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.FileDeleter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.views.ArtDialog;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Presentation logic for the LibraryFragment2 class.
 * <p/>
 * Fills the library list and its header and handles item clicks and context menus.
 */
public class LibraryPresenter extends BasePresenter {

    // Album art view of the current header
    View albumArtView;
    /**
     * Filled by LibraryPresenter$$ViewInjector during the constructor's ButterKnife.inject call
     * and set to null by ButterKnife.reset in destroy, so it must not be touched after destroy.
     */
    @InjectView(R.id.library_header)
    LinearLayout m_HeaderView;
    /**
     * Adapter last made current by onLoadFinished; comparing it with the fragment's adapter for a
     * type decides whether a new load is refreshed in place or gets a freshly built adapter.
     */
    private LibraryCursorAdapter contentAdapter;
    /**
     * Non-null only when createSectionAdapter found shortcut rows; while it is set, list positions
     * are raw sectioned positions and must be mapped with getSectionPosition before they index the
     * content cursor.
     */
    private SectionedAdapter sectionAdapter;
    LibraryFragment2 fragment;
    /**
     * Header views are pushed here by updateHeader when a real id arrives and popped when it is
     * called with id -1, so a step back shows the previous header again.
     */
    private Stack viewStack;
    /**
     * Type of the top-level list this presenter serves; it is compared with the section type when
     * choosing shortcut rows, header inflation, menu items and playback queues.
     */
    private int libraryType;
    /**
     * Selection ids are set by updateSelection as the user drills down, and -1 means nothing has
     * been selected at that level.
     */
    private long artistId = -1;
    private long albumId = -1;
    private long songId = -1;
    /**
     * Boxed so updateHeader can compare it with equals; it starts at -2, which is neither a
     * looked-up id nor the -1 back marker, so the first updateHeader call always runs in full.
     */
    private Long headerId = -2L;
    private int sectionType = -1;
    /**
     * One listener shared by content rows, header shortcut rows and the album art view of the song
     * header.
     */
    private View.OnClickListener clickListener = new LibraryClickListener(this);

    /**
     * Default constructor for the class.
     *
     * @param fragment The fragment where the views of this presenter will be inflated.
     */
    public LibraryPresenter(LibraryFragment2 fragment, int libraryType) {
        // The fragment must already have an activity and an inflated view, because the injection
        // below reads fragment.getView() and m_HeaderView is used right after it.
        super(fragment.getActivity());

        ButterKnife.inject(this, fragment.getView());
        this.viewStack = new Stack();
        this.fragment = fragment;
        this.libraryType = libraryType;

        // The header stays hidden until updateHeader actually adds a view to it.
        m_HeaderView.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        // The base class is torn down first, then the view binding is reset, so m_HeaderView is
        // null from here on.
        super.destroy();

        ButterKnife.reset(this);

        fragment = null;
        // Restoring the -2 and -1 starting values keeps a later updateHeader call from being
        // skipped by its equality check.
        headerId = (long) -2;
        sectionType = -1;
        viewStack = null;
        // The section adapter is released before its reference is dropped; the content adapter,
        // which the fragment also holds through setAdapter, is only dereferenced.
        if (sectionAdapter != null) {
            sectionAdapter.release();
        }
        sectionAdapter = null;
        contentAdapter = null;
        albumArtView = null;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long _albumId) {
        albumId = _albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long _artistId) {
        artistId = _artistId;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long _songId) {
        songId = _songId;
    }

    /**
     * Called when loading has finished. The adapter of the loaded section is updated with the new data,
     * or a new adapter is created and shown.
     *
     * @param loader The cursor loader.
     * @param data   Loaded data.
     */
    public void onLoadFinished(Loader loader, LibraryLoadResult data) {
        // Any exception raised while applying the result is logged here instead of being
        // propagated to the caller.
        try {
            if (data == null) {
                Logger.error("LibraryPresenter", "MusicLibraryLoader.Result is null");
            } else {
                int type;

                // The loader is cast to LibraryCursorLoader; its info supplies the section type
                // and the id the section was opened for.
                LibraryLoaderInfo info = ((LibraryCursorLoader) loader).getInfo();
                type = info.getType();

                // Results for a type other than the one the fragment currently shows are ignored,
                // so a late load for a section already left does not replace the visible list.
                if (type == fragment.getCurrentType()) {
                    updateHeader(info.getId(), type);

                    LibraryCursorAdapter la = fragment.getAdapter(type);

                    // The same adapter is still current, so only its extras and cursor are swapped
                    // and the sectioned wrapper notified; the ListView keeps its adapter, and the
                    // saved scroll position is restored afterwards.
                    if (la != null && contentAdapter == la) {
                        FileDeleter.saveScrollPosition(fragment.getListView());
                        la.setExtras(data.extras);
                        la.setCursor(data.cursorHolder.getCursor());
                        if (sectionAdapter != null) {
                            sectionAdapter.notifyDataSetChanged();
                        }
                        FileDeleter.restoreScrollPosition(fragment.getListView());

                    } else {
                        // This is either the first load for this type or the fragment holds a
                        // different adapter, so a new one is built from the cursor holder and
                        // registered with the fragment before any wrapping.
                        la = AdapterFactory.create(getActivity().getApplicationContext(), data.cursorHolder);

                        fragment.setAdapter(type, la);

                        la.setExtras(data.extras);
                        la.setClickListener(clickListener);

                        // The old wrapper is released before createSectionAdapter runs; that
                        // method reads back the adapter just stored by fragment.setAdapter for its
                        // Content section, so the order of these steps matters.
                        if (sectionAdapter != null) {
                            sectionAdapter.release();
                        }

                        // Null when no shortcut rows apply, in which case the plain content
                        // adapter is shown directly.
                        sectionAdapter = createSectionAdapter(type);
                        if (sectionAdapter != null) {
                            showContentAdapter(sectionAdapter);
                        } else {
                            showContentAdapter(la);
                        }

                        fragment.onAdapterChanged(type);

                        // Recorded last, so the next load for this type takes the in-place refresh
                        // path above.
                        contentAdapter = la;
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception("LibraryPresenter", e);
        }
    }

    /**
     * An unchanged id and type do nothing. Id -1 restores the header popped from viewStack, and
     * any other id saves the current header on the stack and, for type 3 in a library whose type
     * is not 3, inflates a song header. For example, with header A shown, a call with id 42 and
     * type 3 pushes A and shows a new song header; a later call with id -1 pops A and shows it
     * again.
     */
    public void updateHeader(Long id, int type) {
        if (headerId.equals(id) && sectionType == type)
            return;

        Activity activity = getActivity();
        // Stored before any view work, so a repeat call with the same pair returns early even if
        // inflation below fails.
        headerId = id;
        sectionType = type;
        // The container is hidden and albumArtView cleared first; visibility only returns when a
        // new view is actually added below.
        m_HeaderView.setVisibility(View.GONE);
        albumArtView = null;

        // With lib_song_show_album_info off (default on), the header stays hidden and viewStack is
        // neither pushed nor popped.
        if (PrefUtil.getBoolean(activity, "lib_song_show_album_info", true)) {
            View newHeader = null;

            // An id of -1 marks a step back: the most recently saved header is restored, or the
            // container is left empty when the stack has nothing.
            if (id == -1) {
                if (viewStack.size() > 0) {
                    newHeader = (View) viewStack.pop();
                }
                m_HeaderView.removeAllViews();
                if (newHeader != null) {
                    m_HeaderView.addView(newHeader);
                }
            } else {
                // Only the first child is saved, since every path here leaves at most one header
                // view in the container.
                if (m_HeaderView.getChildCount() > 0) {
                    View view = m_HeaderView.getChildAt(0);
                    viewStack.push(view);
                }
                m_HeaderView.removeAllViews();

                switch (type) {
                    case 3:
                        if (libraryType != 3) {
                            try {
                                // Inflated into m_HeaderView with the attach flag set; the child
                                // widgets are then looked up from the returned view.
                                View header = ViewInflater.inflate(getActivity(), R.layout.view_library_song_header, m_HeaderView, true);

                                TextView album = (TextView) ButterKnife.findById(header, R.id.library_song_header_album);
                                TextView artist = (TextView) ButterKnife.findById(header, R.id.library_song_header_artist);
                                ImageView art = (ImageView) ButterKnife.findById(header, R.id.library_song_header_art);
                                TextView year = (TextView) ButterKnife.findById(header, R.id.library_song_header_year);

                                // albumArtView exposes the art view of the current header and is
                                // reset to null at every header change above.
                                albumArtView = art;
                                art.setOnClickListener(clickListener);

                                // The header's text and art views are handed to HeaderInfoLoader
                                // on a new thread, so the header is added and shown before its
                                // contents are loaded.
                                new Thread(new HeaderInfoLoader(this, activity, id, header, album, artist, year, art)).start();
                                newHeader = header;
                            } catch (Exception e) {
                                Logger.exception("LibraryPresenter", e);
                            }
                        }
                        break;
                }
            }
            if (newHeader != null)
                m_HeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The sectioned adapter's Header section lists shortcut rows chosen by type, libraryType and
     * preferences, each preference defaulting to true, and is followed by the fragment's content
     * adapter; null is returned when no row applies. For example, libraryType 0 and type 1 with
     * both genre preferences on give the rows all_albums and all_songs, so list positions 0 and 1
     * are shortcuts and position 2 is content row 0.
     */
    public SectionedAdapter createSectionAdapter(int type) {
        ArrayList<String> items = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Levels below the top list may get all-albums or all-songs rows; the top list itself gets
        // an all-songs row only when its type is 3.
        if (type != libraryType) {
            if (libraryType == 0) {
                // Genre list sections
                switch (type) {
                    case 1:
                        if (prefs.getBoolean("lib_genre_all_albums_list_item", true)) {
                            items.add(getString(R.string.all_albums));
                        }
                        if (prefs.getBoolean("lib_genre_all_songs_list_item", true)) {
                            items.add(getString(R.string.all_songs));
                        }
                        break;
                    case 2:
                        if (prefs.getBoolean("lib_artist_all_songs_list_item", true)) {
                            items.add(getString(R.string.all_songs));
                        }
                        break;
                    default:
                        break;
                }
            } else if (libraryType == 1) {
                // Artist list sections
                switch (type) {
                    case 2:
                        if (prefs.getBoolean("lib_artist_all_songs_list_item", true)) {
                            items.add(getString(R.string.all_songs));
                        }
                        break;
                }
            }
        } else {
            if (prefs.getBoolean("lib_song_all_songs_list_item", true)) {
                switch (type) {
                    case 3:
                        items.add(getString(R.string.all_songs));
                        break;
                }
            }
        }

        if (items.size() > 0) {
            SectionedAdapter sa = new SectionedListAdapter();

            sa.addSection("Header", new HeaderAdapter(getActivity(), items, clickListener));
            // The Content section is read back from the fragment, so fragment.setAdapter for this
            // type must already have run.
            sa.addSection("Content", fragment.getAdapter(type));

            return sa;
        } else {
            return null;
        }
    }

    /**
     * The list adapter is set between saveScrollPosition and restoreScrollPosition on the same
     * ListView, as the in-place refresh in onLoadFinished also does.
     */
    private void showContentAdapter(ListAdapter listAdapter) {
        ListView lv = fragment.getListView();
        FileDeleter.saveScrollPosition(lv);
        fragment.setListAdapter(listAdapter);
        FileDeleter.restoreScrollPosition(lv);
    }

    /**
     * Handle a click of an option in the Context Menu
     *
     * @param mMenuType The type of menu
     * @param item      The menu item
     */
    public boolean handleContextSelection(int mMenuType, MenuItem item, int[] checkedPos) {
        // Each entry of checkedPos is a position in the adapter for mMenuType; false is returned
        // for any menu id not listed here.
        boolean result = true;

        switch (item.getItemId()) {
            // Play
            case R.id.contextmenu_play:
                playItems(mMenuType, checkedPos);
                break;
            // Play next
            case R.id.contextmenu_play_next:
                playNextItems(mMenuType, checkedPos);
                break;
            // Enqueue
            case R.id.contextmenu_enqueue:
                enqueueItems(mMenuType, checkedPos);
                break;
            // Add to a playlist
            case R.id.contextmenu_add_to_playlist:
                addItemsToPlaylist(mMenuType, checkedPos);
                break;
            case R.id.contextmenu_delete:
                deleteItems(mMenuType, checkedPos);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * The first selection replaces the queue and each later one is appended, so selecting
     * positions 4 and 7 plays the tracks of row 4 and then enqueues those of row 7. The method
     * returns quietly when the service or adapter is missing.
     */
    private void playItems(int mMenuType, int[] checkedPos) {
        MusicService ms = getMusicService();

        if (ms == null)
            return;

        LibraryCursorAdapter la = fragment.getAdapter(mMenuType);

        if (la == null)
            return;

        boolean createNewQueue = true;

        for (int position : checkedPos) {
            // The item is treated as a Cursor and moved to the position explicitly, so
            // getSelectionTracks reads that row's _id.
            Cursor cursor = (Cursor) la.getItem(position);

            cursor.moveToPosition(position);

            ArrayList<MediaTrack> list = getSelectionTracks(mMenuType, cursor);

            if (createNewQueue) {
                ms.play(list);
                createNewQueue = false;
            } else {
                ms.enqueue(list);
            }
        }

        // lib_return_to_now_playing (default false) switches to NowPlayingFragment once playback
        // has been started.
        if (PrefUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            FileDeleter.showFragment(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * The tracks of every selection are collected in checkedPos order and playNext is called once;
     * nothing is sent when the list ends up empty.
     */
    private void playNextItems(int mMenuType, int[] checkedPos) {
        MusicService ms = getMusicService();

        if (ms == null)
            return;

        LibraryCursorAdapter la = fragment.getAdapter(mMenuType);

        if (la == null)
            return;

        ArrayList<MediaTrack> list = new ArrayList<>();
        for (int position : checkedPos) {
            Cursor cursor = (Cursor) la.getItem(position);

            cursor.moveToPosition(position);

            list.addAll(getSelectionTracks(mMenuType, cursor));
        }

        if (list.size() > 0) {
            ms.playNext(list);
        }
    }

    /**
     * Unlike playNextItems, each selection is enqueued separately, with one enqueue call per
     * checked position.
     */
    private void enqueueItems(int mMenuType, int[] checkedPos) {
        MusicService ms = getMusicService();

        if (ms == null)
            return;

        LibraryCursorAdapter la = fragment.getAdapter(mMenuType);

        if (la == null)
            return;

        for (int position : checkedPos) {
            Cursor cursor = (Cursor) la.getItem(position);

            cursor.moveToPosition(position);

            ms.enqueue(getSelectionTracks(mMenuType, cursor));
        }
    }

    /**
     * No MusicService is needed here; the tracks of all selections go to PlaylistManager in a
     * single call.
     */
    private void addItemsToPlaylist(int mMenuType, int[] checkedPos) {
        LibraryCursorAdapter la = fragment.getAdapter(mMenuType);

        if (la == null)
            return;

        ArrayList<MediaTrack> list = new ArrayList<>();
        for (int position : checkedPos) {
            Cursor cursor = (Cursor) la.getItem(position);

            cursor.moveToPosition(position);

            list.addAll(getSelectionTracks(mMenuType, cursor));
        }

        PlaylistManager.addToPlaylist(getActivity(), list);
    }

    /**
     * Tracks are collected before any dialog appears, so the confirmation listener deletes exactly
     * the current selection. The title is a plural label per type and is empty for unknown types.
     */
    private void deleteItems(final int mMenuType, final int[] checkedPos) {
        final LibraryCursorAdapter la = fragment.getAdapter(mMenuType);

        if (la == null)
            return;

        final String selTitle;
        switch (mMenuType) {
            case 3:
                selTitle = getString(R.string.songs);
                break;
            case 2:
                selTitle = getString(R.string.albums);
                break;
            case 1:
                selTitle = getString(R.string.artists);
                break;
            case 0:
                selTitle = getString(R.string.genres);
                break;
            default:
                selTitle = "";
                break;
        }

        final ArrayList<MediaTrack> list = new ArrayList<>();
        for (int position : checkedPos) {
            Cursor cursor = (Cursor) la.getItem(position);

            cursor.moveToPosition(position);

            list.addAll(getSelectionTracks(mMenuType, cursor));
        }
        // browser_delete_without_confirmation (default false) skips the Yes/No dialog and deletes
        // at once.
        if (PrefUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false)) {
            deleteTracks(list, selTitle);

        } else {
            DialogBuilder builder = new DialogBuilder(getActivity());

            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), selTitle));
            builder.setPositiveButton(R.string.comp_yes, new DeleteItemsListener(this, list, selTitle));
            builder.setNegativeButton(R.string.comp_no, null);
            builder.show();
        }
    }

    /**
     * The row's _id is read as a track, album, artist or genre id for mSectionType 3, 2, 1 or 0,
     * and any other type returns null. The cursor must already sit on the wanted row.
     */
    public ArrayList getSelectionTracks(int mSectionType, Cursor c) {
        Logger.debug("LibraryPresenter", "Getting uri list from context menu selection");
        MediaQuery builder = DataManager.getInstance().getMediaQuery();

        long item_id = c.getLong(c.getColumnIndex("_id"));

        switch (mSectionType) {
            case 3:
                return DataManager.getInstance().getMediaQuery().getTracks(getActivity(), MediaUris.forTrack(getActivity(), item_id));

            case 2:
                // When not in album-artist mode and albumId is set, the album query also passes
                // albumId.
                if (!fragment.isAlbumArtistMode() && albumId != -1) {
                    // albumId holds the id of the row clicked to open this type-2 section (see
                    // updateSelection), so the query is narrowed by it as well as by the row's own
                    // id.
                    return builder.getTracks(getActivity(), MediaUris.forArtistAlbum(getActivity(), albumId, item_id));
                } else {
                    return builder.getTracks(getActivity(), MediaUris.forAlbum(getActivity(), item_id));
                }
            case 1:
                // Album-artist mode chooses between the album-artist and the artist query for the
                // same id.
                if (fragment.isAlbumArtistMode()) {
                    return builder.getTracks(getActivity(), MediaUris.forAlbumArtist(getActivity(), item_id));
                } else {
                    return builder.getTracks(getActivity(), MediaUris.forArtist(getActivity(), item_id));
                }
            case 0:
                return builder.getTracks(getActivity(), MediaUris.forGenre(getActivity(), item_id));
        }
        return null;
    }

    /**
     * The deletion runs as a DeleteTracksTask inside an ArtDialog showing the deleting message,
     * and selTitle is passed on to the task.
     */
    void deleteTracks(final ArrayList<MediaTrack> list, final String selTitle) {
        DeleteTracksTask myTask = new DeleteTracksTask(this, list, selTitle);

        ArtDialog dlg = new ArtDialog(getActivity(), myTask);
        dlg.setMessage(getString(R.string.deleting));
        dlg.execute();
    }

    /**
     * Shortcut rows of the Header section get the limited menu. Type-2 rows and the album header
     * (askPosition -748932) get the album menu, with delete hidden for the header. Other rows get
     * the general menu, with shuffle hidden for type 3 in a type-3 library and rating and lyrics
     * hidden for any type other than 3.
     */
    public void inflateContextMenu(int sectionType, PopupMenu modePopup, int askPosition) {

        if (sectionAdapter != null && sectionAdapter.getSectionName(askPosition).equals("Header")) {
            modePopup.inflate(R.menu.contextmenu_limited);
        } else {
            if (sectionType == 2 || askPosition == -748932 /* album header */) {
                modePopup.inflate(R.menu.contextmenu_album);

                if (askPosition == -748932) {
                    // Don't allow deletion of the album header
                    modePopup.getMenu().findItem(R.id.contextmenu_delete).setVisible(false);
                }
            } else {
                modePopup.inflate(R.menu.contextmenu);

                if (sectionType == 3 && libraryType == 3) {
                    modePopup.getMenu().findItem(R.id.contextmenu_shuffle).setVisible(false);
                } else if (sectionType != 3) {
                    modePopup.getMenu().findItem(R.id.contextmenu_rating).setVisible(false);
                    modePopup.getMenu().findItem(R.id.contextmenu_show_lyrics).setVisible(false);
                }
            }
        }
    }

    /**
     * askPosition is mapped to a content position: the album header sentinel and the unsectioned
     * case use it unchanged, otherwise the section adapter gives both the section name and the
     * offset within that section. Content rows act on that row, while Header rows act on the whole
     * list from buildTrackList. Cursor state exceptions are logged and reported as unhandled.
     */
    public boolean handleContextItem(int sectionType, MenuItem item, int askPosition) {
        String type;
        int position;

        try {
            if (askPosition == -748932 /* album header */) {
                type = "Content";
                position = askPosition;
            } else if (sectionAdapter != null) {
                position = sectionAdapter.getSectionPosition(askPosition);
                type = sectionAdapter.getSectionName(askPosition);
            } else {
                type = "Content";
                position = askPosition;
            }

            if (type.equals("Content")) {
                switch (item.getItemId()) {
                    case R.id.contextmenu_play:
                        contextPlay(sectionType, position, false);
                        break;
                    case R.id.contextmenu_shuffle:
                        contextPlay(sectionType, position, true);
                        break;
                    case R.id.contextmenu_enqueue:
                        enqueueAt(sectionType, position);
                        break;
                    case R.id.contextmenu_play_next:
                        playNextAt(sectionType, position);
                        break;
                    case R.id.contextmenu_album_art:
                        openAlbumArtSelector(sectionType, position);
                        break;
                    case R.id.contextmenu_tag_editor:
                        openTagEditor(sectionType, position);
                        break;
                    case R.id.contextmenu_add_to_playlist:
                        addToPlaylistAt(sectionType, position);
                        break;
                    case R.id.contextmenu_delete:
                        confirmDeleteAt(sectionType, position);
                        break;
                    case R.id.contextmenu_rating:
                        showRatingDialog(sectionType, position);
                        break;
                    case R.id.contextmenu_show_lyrics:
                        showSongDetails(sectionType, position);
                        break;
                    default:
                        return false;
                }
            } else {
                switch (item.getItemId()) {
                    case R.id.contextmenu_play:
                        playFromList(sectionType);
                        break;
                    case R.id.contextmenu_play_next:
                        playNextFromList(sectionType);
                        break;
                    case R.id.contextmenu_enqueue:
                        enqueueFromList(sectionType);
                        break;
                    case R.id.contextmenu_add_to_playlist:
                        addListToPlaylist(sectionType);
                        break;
                    default:
                        return false;
                }
            }
        } catch (IllegalStateException | StaleDataException e) {
            Logger.exception("LibraryPresenter", e);
            return false;
        }

        return true;
    }

    /**
     * Shuffle mode is set before the queue is replaced, and applyShuffle plus startPlayback run
     * after it, so the new queue is the one that gets shuffled.
     */
    private void contextPlay(int sectionType, int position, boolean isShuffling) {
        Logger.debug("LibraryPresenter", "onContextMenuPlay()");
        MusicService ms = getMusicService();

        if (ms == null)
            return;

        if (isShuffling) {
            ms.setShuffleMode(1);
        }


        LibraryCursorAdapter la = fragment.getAdapter(sectionType);

        if (la == null)
            return;

        Cursor cursor = (Cursor) la.getItem(position);

        // For the album header, every track of the album is played and the queue position is then
        // set from songId.
        if (position == -748932 /* album header */) {
            ms.play(getAllTracks());

            setQueuePosition(songId);
        } else if (sectionType == 3 && libraryType != 3
                && PrefUtil.getBoolean(ms, "lib_song_onplay_fullalbum", true)) {
            // A song row outside a type-3 library, with lib_song_onplay_fullalbum on (default
            // true), queues the whole list and starts at the tapped row.
            playAlbumAt(ms, position, cursor);
        } else {
            ms.play(getSelectionTracks(sectionType, cursor));

            // Album rows also set the queue position from songId after the queue is replaced.
            if (sectionType == 2) {
                setQueuePosition(songId);
            }
        }
        if (isShuffling) {
            PlaybackController.applyShuffle(ms);
            ms.startPlayback();
        }

        if (PrefUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            FileDeleter.showFragment(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * Tracks are resolved as in contextPlay, without the full-album case, and passed to playNext.
     * The fragment must hold an adapter for sectionType, and the service must be available.
     */
    private void playNextAt(int sectionType, int position) {
        ArrayList<MediaTrack> uris;
        if (position == -748932 /* album header */) {
            uris = getAllTracks();

            setQueuePosition(songId);
        } else {
            LibraryCursorAdapter la = fragment.getAdapter(sectionType);
            Cursor cursor = (Cursor) la.getItem(position);
            uris = getSelectionTracks(sectionType, cursor);

            if (sectionType == 2) {
                setQueuePosition(songId);
            }
        }
        getMusicService().playNext(uris);
    }

    /**
     * Works like playNextAt but appends the tracks with enqueue.
     */
    private void enqueueAt(int sectionType, int position) {
        ArrayList<MediaTrack> uris;
        if (position == -748932 /* album header */) {
            uris = getAllTracks();

            setQueuePosition(songId);
        } else {
            LibraryCursorAdapter la = fragment.getAdapter(sectionType);
            Cursor cursor = (Cursor) la.getItem(position);
            uris = getSelectionTracks(sectionType, cursor);

            if (sectionType == 2) {
                setQueuePosition(songId);
            }
        }
        getMusicService().enqueue(uris);
    }

    /**
     * For the album header the album id is taken from songId; otherwise it is the adapter's item
     * id for the row. It is sent to ImageSelectorActivity as album_id, and SINGLE_TOP reuses an
     * instance already on top instead of starting another.
     */
    private void openAlbumArtSelector(int sectionType, int position) {
        long albumId;
        if (position == -748932 /* album header */) {
            albumId = this.songId;
        } else {
            LibraryCursorAdapter la = fragment.getAdapter(sectionType);

            albumId = la.getItemId(position);

        }
        Intent i = new Intent(getActivity().getApplicationContext(), ImageSelectorActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("album_id", albumId);
        fragment.startActivity(i);
    }

    /**
     * The album header always opens the editor with editor_type 2 and songId as the item; other
     * rows pass their own section type and the adapter's item id.
     */
    private void openTagEditor(int sectionType, int position) {
        long itemId;
        Intent i = new Intent(getActivity().getApplicationContext(), TagEditorActivity.class);
        if (position == -748932 /* album header */) {
            itemId = this.songId;
            i.putExtra("editor_type", 2);
        } else {
            LibraryCursorAdapter la = fragment.getAdapter(sectionType);

            itemId = la.getItemId(position);
            i.putExtra("editor_type", sectionType);
        }
        i.putExtra("item_id", itemId);
        fragment.startActivity(i);
    }

    /**
     * Unlike play next and enqueue, the album header path here leaves the queue position alone.
     */
    private void addToPlaylistAt(int sectionType, int askPosition) {
        ArrayList<MediaTrack> uris;
        if (askPosition == -748932 /* album header */) {
            uris = getAllTracks();
        } else {
            LibraryCursorAdapter la = fragment.getAdapter(sectionType);
            Cursor cursor = (Cursor) la.getItem(askPosition);
            uris = getSelectionTracks(sectionType, cursor);
        }
        PlaylistManager.addToPlaylist(getActivity(), uris);
    }

    /**
     * The dialog title is the row's own name column (track_name, album, artist or genre by type)
     * rather than the plural label used in deleteItems. Tracks are resolved before the dialog, so
     * the listener receives a fixed list.
     */
    private void confirmDeleteAt(int sectionType, int askPosition) {
        LibraryCursorAdapter la = fragment.getAdapter(sectionType);
        Cursor cursor = (Cursor) la.getItem(askPosition);
        final String selTitle;
        switch (sectionType) {
            case 3:
                selTitle = cursor.getString(cursor.getColumnIndex("track_name"));
                break;
            case 2:
                selTitle = cursor.getString(cursor.getColumnIndex("album"));
                break;
            case 1:
                selTitle = cursor.getString(cursor.getColumnIndex("artist"));
                break;
            case 0:
                selTitle = cursor.getString(cursor.getColumnIndex("genre"));
                break;
            default:
                selTitle = "";
                break;
        }
        ArrayList<MediaTrack> uris = getSelectionTracks(sectionType, cursor);

        if (PrefUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false)) {
            deleteTracks(uris, selTitle);
        } else {
            DialogBuilder builder = new DialogBuilder(getActivity());

            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), selTitle));
            builder.setPositiveButton(R.string.comp_yes, new DeleteItemListener(this, uris, selTitle));
            builder.setNegativeButton(R.string.comp_no, null);
            builder.show();
        }
    }

    /**
     * Only type-3 rows get the dialog; the bar starts at the stored rating, and RatingListener
     * receives the bar, track id and title for the OK button.
     */
    private void showRatingDialog(int sectionType, int askPosition) {
        if (sectionType == 3) {
            LibraryCursorAdapter la = fragment.getAdapter(sectionType);

            long itemId = la.getItemId(askPosition);

            {
                DialogBuilder builder = new DialogBuilder(getActivity());

                View view = ViewInflater.inflate(getActivity(), R.layout.dialog_rating, null, false);

                final RatingBar ratingBar = (RatingBar) ButterKnife.findById(view, R.id.dialog_rating_bar);

                // getTrack is dereferenced directly, so the item id must resolve to a track.
                final String name = DataManager.getInstance().getMediaQuery().getTrack(getActivity(), itemId).getTitle().toString();

                float savedRating = DataManager.getInstance().getMediaQuery().getRating(itemId);

                ratingBar.setRating(savedRating);

                builder.setView(view);

                builder.setTitle(getString(R.string.rating));
                builder.setPositiveButton(R.string.ok, new RatingListener(this, ratingBar, itemId, name));
                builder.setNegativeButton(R.string.cancel, new RatingCancelListener(this));

                builder.show();
            }
        }
    }

    /**
     * The track's details are loaded by a LyricsTask shown in an ArtDialog with the loading
     * message; other types are ignored.
     */
    private void showSongDetails(int sectionType, int askPosition) {
        if (sectionType == 3) {
            LibraryCursorAdapter la = fragment.getAdapter(sectionType);

            if (la == null)
                return;

            long itemId = la.getItemId(askPosition);

            LyricsTask myTask = new LyricsTask(this, itemId);

            ArtDialog dlg = new ArtDialog(getActivity(), myTask);
            dlg.setMessage(getString(R.string.loading));
            dlg.execute();
        }
    }


    /**
     * Queue for a Header shortcut row, by library type: libraryType 1 takes the fragment's track
     * list for albumId, and a type-3 library's own list takes all tracks. Otherwise, with albumId
     * set, a genre-artist query by artistId and albumId is used, or its album-artist variant in
     * album-artist mode; with no albumId, the genre query by artistId. For example, libraryType 0
     * with artistId 5 and albumId -1 queries forGenre with 5.
     */
    private ArrayList buildTrackList(int sectionType) {

        MediaQuery builder = DataManager.getInstance().getMediaQuery();
        ArrayList<MediaTrack> queue;
        if (libraryType == 1) {
            queue = loadFragmentItems(albumId);
        } else if (libraryType == 3 && sectionType == libraryType) {
            queue = builder.getTracks(getActivity(), MediaUris.forAllTracks(getActivity()));
        } else if (albumId != -1) {
            if (fragment.isAlbumArtistMode()) {
                queue = builder.getTracks(getActivity(), MediaUris.forGenreAlbumArtist(getActivity(), artistId, albumId));
            } else {
                queue = builder.getTracks(getActivity(), MediaUris.forGenreArtist(getActivity(), artistId, albumId));
            }
        } else {
            queue = builder.getTracks(getActivity(), MediaUris.forGenre(getActivity(), artistId));
        }

        return queue;
    }

    /**
     * The queue is replaced with the whole current list, and lib_return_to_now_playing may then
     * switch to NowPlayingFragment.
     */
    private void playFromList(int sectionType) {
        ArrayList<MediaTrack> queue = buildTrackList(sectionType);

        getMusicService().play(queue);

        if (PrefUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            FileDeleter.showFragment(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * These list variants share buildTrackList and differ only in the final MusicService or
     * PlaylistManager call; the service must be available for the first two.
     */
    private void playNextFromList(int sectionType) {
        ArrayList<MediaTrack> queue = buildTrackList(sectionType);

        getMusicService().playNext(queue);
    }

    private void enqueueFromList(int sectionType) {
        ArrayList<MediaTrack> queue = buildTrackList(sectionType);

        getMusicService().enqueue(queue);
    }

    public void addListToPlaylist(int sectionType) {
        ArrayList<MediaTrack> queue = buildTrackList(sectionType);

        PlaylistManager.addToPlaylist(getActivity(), queue);
    }

    /**
     * Tracks behind the album header use songId as the album id, also narrowed by albumId when it
     * is set and album-artist mode is off, which mirrors the type-2 branch of getSelectionTracks.
     */
    private ArrayList getAllTracks() {
        MediaQuery builder = DataManager.getInstance().getMediaQuery();
        ArrayList uris;
        Context context = getActivity().getApplicationContext();
        if (fragment.isAlbumArtistMode() || albumId == -1) {
            uris = builder.getTracks(context,
                    MediaUris.forAlbum(context, songId));
        } else {
            uris = builder.getTracks(context,
                    MediaUris.forArtistAlbum(context, albumId, songId));
        }
        return uris;
    }

    /**
     * The (int) cast keeps only the low 32 bits of the id.
     */
    private void setQueuePosition(long songId) {
        DataManager.getInstance().getMediaQuery().setQueuePosition((int) songId);
    }

    /**
     * A queue is rebuilt from every row of the cursor, skipping ids that getTrack cannot resolve,
     * and playback starts at position. Skipped rows shorten the queue, so a position past the end
     * is clamped: with 10 rows, 2 unresolved and position 9, playback starts at index 7. If no row
     * resolves, position becomes -1. The cursor is left past its last row.
     */
    private void playAlbumAt(MusicService ms, int position, Cursor c) {
        ArrayList<MediaTrack> queue = new ArrayList<>();

        MediaQuery builder = DataManager.getInstance().getMediaQuery();
        // The _id column name goes through getColumn, so the index follows the query's column
        // naming.
        int idx = c.getColumnIndex(builder.getColumn("_id"));
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(idx);
                MediaTrack song = builder.getTrack(getActivity(), id);
                if (song != null) {
                    queue.add(song);
                }
            } while (c.moveToNext());
        }

        if (position >= queue.size()) {
            position = queue.size() - 1;
            Logger.error("LibraryPresenter", "Position is greater than track count");
        }

        ms.play(queue, position);
    }

    private ArrayList loadFragmentItems(long fromId) {
        return fragment.getTrackList(fromId);
    }

    /**
     * Handle the selection of an item. A song is played according to the preferences, any other item
     * opens the next section with its items.
     *
     * @param viewType Library type, song, album, artist
     * @param parent   The containing ListView.
     * @param position Position in the list adapter.
     * @param id       Unique id.
     */
    public void onItemClick(int viewType, AdapterView<?> parent, int position, long id) {
        try {
            int sectionPosition;
            // With shortcut rows shown, position is a raw list position; Header rows are handled
            // here, and content rows are mapped to their offset in the content adapter.
            if (sectionAdapter != null) {
                sectionPosition = position;
                if (sectionAdapter.getSectionName(position).equals("Header")) {
                    // In a type-3 library listing type 3, createSectionAdapter adds only the
                    // all-songs row, and tapping it starts a refresh instead of navigating.
                    if (viewType == 3 && libraryType == 3) {
                        showRefreshDialog();
                    } else {
                        // The row text acts as the key: all_albums opens type 2 and any other
                        // shortcut opens type 3, after the current section type has been pushed on
                        // the fragment.
                        String key = (String) sectionAdapter.getItem(sectionPosition);

                        fragment.setSelectedName(key);
                        fragment.pushSection(viewType);

                        int selectedType = (key.equals(getString(R.string.all_albums)) ?
                                2 : 3);

                        fragment.showSection(selectedType);
                        fragment.setHeaderTitle(key);
                    }
                    return;
                }
                sectionPosition = sectionAdapter.getSectionPosition(position);
            } else {
                sectionPosition = position;
            }

            // The item is read with the raw position because the list's adapter is the sectioned
            // one when present, while sectionPosition is kept for indexing the content cursor in
            // playAlbumAt.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);

            switch (viewType) {
                case 3:
                    String name = cursor.getString(cursor.getColumnIndex(DataManager.getInstance().getMediaQuery().getColumn(
                            "track_name")));
                    playTrack(name, id, sectionPosition, cursor);
                    break;

                default:
                    fragment.setSelectedName("");
                    fragment.pushSection(viewType);
                    // Any non-song row opens the next level, viewType + 1; for example, a type-1
                    // row opens type 2 after updateSelection records the row's id.
                    int selectedType = viewType + 1;
                    selectFromCursor(cursor, selectedType);
                    fragment.showSection(selectedType);
                    break;
            }
        } catch (Exception e) {
            Logger.exception("LibraryPresenter", e);
        }
    }

    /**
     * A RefreshTask runs inside an ArtDialog that shows the loading message.
     */
    private void showRefreshDialog() {
        RefreshTask myTask = new RefreshTask(this);

        ArtDialog dlg = new ArtDialog(getActivity(), myTask);
        dlg.setMessage(getString(R.string.loading));
        dlg.execute();
    }

    /**
     * The track is resolved before the service is checked, so a missing track logs an error and
     * returns even when there is no service. The action preference depends on the player state:
     * state 2 reads lib_song_onselect_playing and any other state reads lib_song_onselect, both
     * defaulting to "1".
     */
    private void playTrack(String name, long itemId, int sectionPosition, Cursor ct) {
        Logger.debug("LibraryPresenter", "onItemClickTrack()");
        MusicService ms = getMusicService();

        MediaTrack song = DataManager.getInstance().getMediaQuery().getTrack(getActivity(), itemId);

        if (song == null) {
            Logger.error("LibraryPresenter", "Cannot find valid uri for id = " + itemId);
            return;
        }

        if (ms != null) {
            String playPref;
            int playType = PlayerState.getState();

            // play according to user's defined preferences
            if (playType == 2) {
                playPref = PrefUtil.getString(ms,
                        "lib_song_onselect_playing", "1");
            } else {
                playPref = PrefUtil.getString(ms,
                        "lib_song_onselect", "1");
            }

            switch (playPref) {
                // Play
                case "1":
                    // Full-album play is skipped in a type-3 library; sectionPosition, not the raw
                    // list position, indexes the cursor rows.
                    if (libraryType != 3 && PrefUtil.getBoolean(ms, "lib_song_onplay_fullalbum", true))
                        playAlbumAt(ms, sectionPosition, ct);
                    else
                        ms.play(song);

                    Toast.makeText(getActivity().getApplicationContext(),
                            String.format(getString(R.string.playing_toast),
                                    name), Toast.LENGTH_SHORT).show();

                    if (PrefUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                        FileDeleter.showFragment(getActivity(), NowPlayingFragment.class);
                    }

                    break;
                // Play next
                case "2":
                    ms.playNext(song);
                    break;
                // Enqueue
                case "3":
                    ms.enqueue(song);
                    break;

                default:
                    Logger.error("LibraryPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
                    break;
            }
        } else {
            Logger.warn("LibraryPresenter", "MusicService not found");
        }
    }

    /**
     * bypassArtist starts true when the next level is type 2 or deeper and the clicked row has no
     * artist_id column; updateSelection may recompute it for type 3.
     */
    private void selectFromCursor(Cursor cursor, int selectedType) {
        long itemId = cursor.getLong(cursor.getColumnIndex("_id"));

        boolean bypassArtist = false;
        if (selectedType >= 2 && cursor.getColumnIndex("artist_id") == -1) {
            bypassArtist = true;
        }
        updateSelection(itemId, selectedType, bypassArtist);
    }

    /**
     * The clicked id is recorded one level deeper: type 1 stores it in artistId and clears albumId
     * and songId, type 2 stores it in albumId and clears songId, and type 3 stores it in songId.
     * So in a libraryType 0 list, clicking row 7 (opening type 1) and then row 12 (opening type 2)
     * leaves artistId 7, albumId 12 and songId -1.
     */
    private void updateSelection(long itemId, int selectedType, boolean bypassArtist) {
        switch (selectedType) {
            case 2:
                albumId = itemId;
                songId = -1;
                break;
            case 3:
                songId = itemId;
                // In libraryType 0 with artistId already set, the incoming bypassArtist is kept;
                // otherwise it is recomputed from libraryType, album-artist mode and whether
                // albumId is set.
                if (libraryType == 0 && artistId >= 0) {
                    break;
                }
                bypassArtist = libraryType == 2
                        || (libraryType == 1 && fragment.isAlbumArtistMode())
                        || (libraryType == 0 && albumId == -1);
                break;
            case 1:
                artistId = itemId;
                albumId = -1;
                songId = -1;
                break;
        }

        fragment.openSection(itemId, selectedType, bypassArtist, libraryType, artistId, albumId, "");
    }

    /**
     * All saved header views are dropped and the last id and type return to their starting values,
     * so the next updateHeader call runs in full; the header currently shown stays in place.
     */
    public void clearHeaders() {
        viewStack.clear();
        headerId = (long) -2;
        sectionType = -1;
    }

    /**
     * Without a sectioned adapter, every position counts as content.
     */
    public boolean isContentItem(int position) {
        return sectionAdapter == null || sectionAdapter.getSectionName(position).equals("Content");
    }

    /**
     * Without a sectioned adapter this returns -1 instead of the position itself, unlike
     * handleContextItem, which uses the position unchanged in that case.
     */
    public int toContentPosition(int position) {
        if (sectionAdapter != null) {
            return sectionAdapter.getSectionPosition(position);
        } else {
            return -1;
        }
    }
}
