/*
 * Lists the playlist files of the configured playlist folder, sorted by name regardless of case,
 * and acts on the one tapped or newly created. choose either returns the file's path to the
 * calling activity, or, when the launching intent asks for it, takes the pending tracks from
 * PlaylistManager and appends them on a ProgressBarTask. PLS files are read in the preferred
 * encoding before the tracks are appended. load builds the files list and the adapter's names
 * together, so one list position indexes both.
 */
package prirelor.gmmp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.playlist.PLSFile;
import prirelor.gmmp.events.PlaylistManager;
import prirelor.gmmp.util.PlaylistUtil;
import prirelor.gmmp.views.ProgressBarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The playlist picker of the save to playlist screen: the playlist files of the playlist folder
 * and, in the menu, a new one. Choosing one appends the tracks waiting in PlaylistManager to it,
 * or (opened for a result) returns it as "selected_playlist".
 */
public class PlaylistFragment extends ListFragment {
    /**
     * Runs parallel to the adapter's name list: entry i here is row i on screen, which
     * onListItemClick relies on when it looks up the tapped file.
     */
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, so the create playlist item would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // load needs getActivity() for the folder location and the adapter, so it runs only once
        // the activity exists.
        load();
    }

    private File getFolder() {
        return new File(PlaylistUtil.getPlaylistLocation(getActivity(), null));
    }

    private void load() {
        files.clear();
        // listFiles returns null when the folder is missing or cannot be listed; the null check
        // below then leaves the list empty.
        File[] found = getFolder().listFiles(f -> f.isFile() && isPlaylist(f.getName()));
        if (found != null) {
            // Sorting ignores case, so files named b.m3u, A.pls and c.m3u8 are shown as A.pls,
            // b.m3u, c.m3u8.
            Arrays.sort(found, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            files.addAll(Arrays.asList(found));
        }
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    private static boolean isPlaylist(String name) {
        // Lower-casing with Locale.ROOT keeps the match independent of the device language, so
        // Mix.M3U8 also counts as a playlist.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".m3u") || lower.endsWith(".m3u8") || lower.endsWith(".pls");
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        choose(files.get(position));
    }

    private void choose(final File playlist) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Pending tracks are taken only when the intent carries the flag; without it, or when
        // takePending gives null, the path is returned as the activity result instead.
        final ArrayList<ITrack> tracks = activity.getIntent().getBooleanExtra(PlaylistManager.EXTRA_ADD_PENDING, false)
                ? PlaylistManager.takePending() : null;
        if (tracks == null) {
            Intent result = new Intent();
            result.putExtra("selected_playlist", playlist.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            return;
        }
        // The file writing runs inside the task, and the toast and finish are posted back with
        // runOnUiThread because views may only be touched on the UI thread.
        ProgressBarTask task = new ProgressBarTask(activity, () -> {
            if (playlist.getName().toLowerCase(Locale.ROOT).endsWith(".pls")) {
                PLSFile pls = new PLSFile(playlist);
                // The existing PLS file is read first, in the encoding from the playlist_encoding
                // setting (UTF-8 if it is unset), and only then are the tracks appended.
                pls.read(PreferenceManager.getDefaultSharedPreferences(activity).getString("playlist_encoding", "UTF-8"));
                pls.appendTracks(tracks);
                pls.close();
            } else {
                // Any other extension, .m3u or .m3u8, takes the M3U path, which appends with no
                // read step.
                M3UFile m3u = new M3UFile(playlist);
                m3u.appendTracks(tracks);
                m3u.close();
            }
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, playlist.getName() + " " + activity.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                activity.finish();
            });
        });
        task.setMessage(activity.getString(R.string.saving));
        task.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, R.id.menu_playlist_new, 0, R.string.create_playlist);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_playlist_new) {
            return false;
        }
        final EditText name = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_playlist_name)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = name.getText().toString().trim();
                    // A blank or whitespace-only name does nothing, and the dialog just closes.
                    if (text.length() == 0) {
                        return;
                    }
                    // New playlists are always M3U files; an existing file with the same name is
                    // reused as it is, not emptied.
                    File playlist = new File(getFolder(), text + ".m3u");
                    if (!playlist.exists()) {
                        M3UFile m3u = new M3UFile(playlist);
                        m3u.setTracks(new ArrayList<>());
                        m3u.write();
                        m3u.close();
                    }
                    // The new or existing file then goes through the same choose path as a tapped
                    // row, so pending tracks are added to it.
                    choose(playlist);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
