package prirelor.gmmp.activities;

import prirelor.gmmp.data.provider.query.MediaUris;

/**
 * Writes the genre editor's genre into every track of the genre. A null field is left as it is.
 */
public class GenreTagTask implements Runnable {
    private final TagEditorActivity activity;
    private final String genre;

    public GenreTagTask(TagEditorActivity activity, String genre) {
        this.activity = activity;
        this.genre = genre;
    }

    @Override
    public void run() {
        for (String file : TagTaskFiles.of(activity, MediaUris.forGenre(activity, activity.itemId))) {
            activity.saveTagsToFile(file, null, null, null, genre, null, null, null, null, null);
        }
    }
}
