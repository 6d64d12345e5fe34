/*
 * Saves the play queue by building a name field and a Save button in code and handing an
 * `ActivityLifecycleHelper` to `PlaylistUtil` for both the location and the write. The helper is
 * created in `onActivityCreated`, started and stopped with `onStart` and `onStop`, and released in
 * `onDestroy`. Save turns the name into "<playlist location>/<name>.m3u". If that file exists, the
 * save goes through `confirmOverwrite`; otherwise it writes directly. Either way, finishing the
 * activity is the completion callback.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.util.PlaylistUtil;

import java.io.File;

/**
 * Saves the play queue as a playlist file, as a page: the playlist's name and Save (an existing
 * playlist of that name is replaced only when confirmed); the page closes once it is saved.
 */
public class SavePlaylistFragment extends Fragment {
    private ActivityLifecycleHelper connection;
    private EditText nameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        nameText = new EditText(getActivity());
        nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameText.setHint(R.string.choose_playlist_name);
        Button save = new Button(getActivity());
        save.setText(R.string.save);
        save.setOnClickListener(v -> save());
        layout.addView(nameText);
        layout.addView(save);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.save);
        // `onStart` calls `start()` on this helper, so it depends on this having run first;
        // `onDestroy` checks for null in case it never was.
        connection = new ActivityLifecycleHelper(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        connection.start();
    }

    @Override
    public void onStop() {
        connection.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (connection != null) {
            connection.release();
        }
        super.onDestroy();
    }

    private void save() {
        final Activity activity = getActivity();
        String name = nameText.getText().toString().trim();
        // An empty or all-space name, or a detached fragment, makes Save do nothing.
        if (activity == null || name.length() == 0) {
            return;
        }
        // Example: name "Road" gives "<location>/Road.m3u"; the same path is tested for existence
        // below.
        String filename = new File(PlaylistUtil.getPlaylistLocation(activity, connection), name).getPath() + ".m3u";
        // The activity closes only when `PlaylistUtil` invokes this listener, not when Save is
        // pressed.
        PlaylistUtil.OnPlaylistSaveCompleteListener done = activity::finish;
        if (new File(filename).exists()) {
            PlaylistUtil.confirmOverwrite(activity, connection, filename, name, false, done);
        } else {
            PlaylistUtil.savePlaylist(activity, connection, filename, name, done);
        }
    }
}
