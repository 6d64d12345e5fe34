/*
 * Lists files for a folder browser in two-line rows. The first constructor lists a folder itself
 * and can put its parent in row 0; the others take files that were already found, with no back
 * row. getView shows the back row as "..", folders with their entry count, and files by name or,
 * when tag reading is on, by track title and artist, with a ▶ marking the playing file.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.SupportedFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The files of a folder browser list: a folder's supported files and sub-folders (folders
 * first, by name), or a given set of files. With a back item, row 0 is the parent folder
 * (shown as ".."). The playing file is marked.
 */
public class BrowserListAdapter extends ArrayAdapter<File> {
    /**
     * The folder being shown, or null for a given set of files.
     */
    private final File directory;
    private final boolean backItem;
    private final boolean readTags;
    private File playingFile;

    public BrowserListAdapter(Context context, File directory, boolean backItem, boolean readTags) {
        super(context, android.R.layout.simple_list_item_2, list(directory, backItem));
        this.directory = directory;
        // This is the same condition that list uses, so row 0 counts as the back item only when a
        // parent was actually added; at the root it stays false.
        this.backItem = backItem && directory != null && directory.getParentFile() != null;
        this.readTags = readTags;
    }

    public BrowserListAdapter(Context context, File[] files, boolean readTags) {
        // The array is copied into an ArrayList so that ArrayAdapter's clear and remove work,
        // which a fixed-size Arrays.asList list would reject.
        super(context, android.R.layout.simple_list_item_2, files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<File>());
        this.directory = null;
        this.backItem = false;
        this.readTags = readTags;
    }

    /**
     * Files already listed (by a loader), of the folder given (null for a set of files).
     */
    public BrowserListAdapter(Context context, File directory, ArrayList<File> files, boolean readTags) {
        super(context, android.R.layout.simple_list_item_2, files != null ? files : new ArrayList<File>());
        this.directory = directory;
        // Even if the given list starts with the parent folder, that row is not shown as "..".
        this.backItem = false;
        this.readTags = readTags;
    }

    private static ArrayList<File> list(File directory, boolean backItem) {
        ArrayList<File> files = new ArrayList<>();
        if (directory == null) {
            return files;
        }
        if (backItem && directory.getParentFile() != null) {
            files.add(directory.getParentFile());
        }
        // listFiles returns null when the folder cannot be read or is not a folder, which leaves
        // only the back row, if there is one.
        File[] found = directory.listFiles(new SupportedFileFilter(true, true, true, true));
        if (found != null) {
            // The files are sorted before they are added, so the parent row stays at position 0.
            Arrays.sort(found, FileComparator.getNameAsc());
            files.addAll(Arrays.asList(found));
        }
        return files;
    }

    public File getCurrentDirectory() {
        return directory;
    }

    public File getParentFile() {
        return directory != null ? directory.getParentFile() : null;
    }

    public boolean hasBackItem() {
        return backItem;
    }

    public void setPlayingFile(File file) {
        playingFile = file;
    }

    /**
     * The row of the playing file, -1 when it is not in the list.
     */
    public int getPlayingFileIndex() {
        // getPosition finds the file through equals, which for File compares paths.
        return playingFile != null ? getPosition(playingFile) : -1;
    }

    public void destroy() {
        clear();
        playingFile = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        File file = getItem(position);
        TextView name = view.findViewById(android.R.id.text1);
        TextView info = view.findViewById(android.R.id.text2);
        // The back row check comes first because the parent is itself a folder and would otherwise
        // be shown as one.
        if (backItem && position == 0) {
            name.setText("..");
            info.setText(file.getPath());
        } else if (file.isDirectory()) {
            name.setText(file.getName());
            // The count covers all entries in the folder, not only the supported ones, and an
            // unreadable folder shows nothing.
            String[] children = file.list();
            info.setText(children != null ? String.valueOf(children.length) : "");
        } else {
            String title = file.getName();
            String detail = "";
            if (readTags) {
                // The tag is read on the calling thread each time the row is bound.
                Tag tag = new Tag(file.getPath());
                // A file with an empty track name keeps its file name as the title and gets no
                // detail.
                if (tag.getTrackName().length() > 0) {
                    title = tag.getTrackName();
                    detail = tag.getArtist();
                }
            }
            name.setText(file.equals(playingFile) ? "\u25B6 " + title : title);
            info.setText(detail);
        }
        return view;
    }
}
