/*
 * Lets the user pick a set of folders, stored under a preference key as one "|"-joined string.
 * onActivityCreated loads the saved choices into the chosen set and shows the external storage
 * root. show rebuilds rows and the adapter's names side by side, so a list position is the same
 * index in rows. toggle flips one row in the set and writes the whole set back. The set keeps
 * insertion order, so the saved string lists folders in the order they were first checked.
 */
package prirelor.gmmp.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.media2.FileUtils;
import prirelor.gmmp.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Chooses folders for a setting (argument "pref_key"; the folders kept "|"-separated): the
 * sub-folders of a folder, checked when chosen; a row opens the folder ("..", the one above),
 * a long press checks or unchecks it.
 */
public class FolderSelectFragment extends ListFragment {
    private String prefKey;
    private File folder;
    private final ArrayList<File> rows = new ArrayList<>();
    /**
     * Absolute paths of the checked folders; the set drops duplicates from the stored string.
     */
    private final LinkedHashSet<String> chosen = new LinkedHashSet<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefKey = getArguments() != null ? getArguments().getString("pref_key") : null;
        if (prefKey != null) {
            chosen.addAll(FileUtils.splitPaths(PrefUtil.getString(getActivity(), prefKey, "")));
        }
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Returning true consumes the long press, so the plain click handler does not also open
        // the folder.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            toggle(position);
            return true;
        });
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        folder = dir;
        rows.clear();
        ArrayList<String> names = new ArrayList<>();
        if (dir.getParentFile() != null && dir.getParentFile().canRead()) {
            rows.add(dir.getParentFile());
            names.add("..");
        }
        // Only directories are listed; listFiles gives null for a folder that cannot be read,
        // which leaves at most the ".." row.
        File[] found = dir.listFiles(File::isDirectory);
        if (found != null) {
            Arrays.sort(found, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File child : found) {
                rows.add(child);
                names.add(child.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        ListView list = getListView();
        for (int i = 0; i < rows.size(); i++) {
            // The ".." row at index 0 is never shown checked, even if the parent's path is in the
            // chosen set.
            boolean up = i == 0 && names.get(0).equals("..");
            list.setItemChecked(i, !up && chosen.contains(rows.get(i).getAbsolutePath()));
        }
        getActivity().setTitle(dir.getAbsolutePath());
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // A plain click opens the folder (the list is built again, with the choices).
        show(rows.get(position));
    }

    private void toggle(int position) {
        File row = rows.get(position);
        // A long press on ".." does nothing, so the parent folder can only be opened, not chosen.
        if (row.equals(folder.getParentFile())) {
            return;
        }
        String path = row.getAbsolutePath();
        boolean checked = !chosen.contains(path);
        if (checked) {
            chosen.add(path);
        } else {
            chosen.remove(path);
        }
        getListView().setItemChecked(position, checked);
        // Every toggle rewrites the whole preference; with no key the choices are kept in memory
        // only.
        if (prefKey != null) {
            PrefUtil.putString(getActivity(), prefKey, TextUtils.join("|", chosen));
        }
    }
}
