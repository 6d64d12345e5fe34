/*
 * Lists the file paths of the library tracks a tag editor task targets, using each track's string
 * form for the tracks of the given URI.
 */
package prirelor.gmmp.activities;

import android.net.Uri;

import prirelor.gmmp.data.model.MediaTrack;

import java.util.ArrayList;

/**
 * The files of the library tracks a tag editor task changes.
 */
final class TagTaskFiles {
    /**
     * Only the static method is used, so the class is never instantiated.
     */
    private TagTaskFiles() {
    }

    static ArrayList<String> of(TagEditorActivity activity, Uri tracks) {
        ArrayList<String> files = new ArrayList<>();
        // With no music source the list comes back empty rather than null.
        if (activity.musicSource != null) {
            for (MediaTrack track : activity.musicSource.getTracks(activity, tracks)) {
                files.add(track.toString());
            }
        }
        return files;
    }
}
