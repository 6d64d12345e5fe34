/*
 * Searches the device for an album's art, ignoring the keywords and the image size. It lists the
 * image files in every folder holding one of the album's tracks, then adds the first track's
 * embedded art if its tag reports any. Sizes are left 0, and success simply means the list is not
 * empty.
 */
package prirelor.gmmp.search;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.util.ImageFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Finds an album's art on the device: the images in the folders of its tracks, and the art
 * embedded in its files ("EMB|" + path).
 */
public class LocalImageSearch implements IImageSearch {
    private final Context context;
    private final long albumId;
    private final ArrayList<ImageInfo> images = new ArrayList<>();

    public LocalImageSearch(Context context, long albumId) {
        this.context = context;
        this.albumId = albumId;
    }

    @Override
    public void imageSearch(String keywords) {
        images.clear();
        MediaQuery query = DataManager.getInstance().getMediaQuery();
        // With no media query the list stays empty, so the search counts as unsuccessful.
        if (query == null) {
            return;
        }
        ArrayList<MediaTrack> tracks = query.getTracks(context, MediaUris.forAlbum(context, albumId));
        // The set keeps first-seen order and lists each folder once, so ten tracks in one folder
        // lead to a single scan of it.
        LinkedHashSet<File> folders = new LinkedHashSet<>();
        for (MediaTrack track : tracks) {
            File parent = new File(track.toString()).getParentFile();
            if (parent != null) {
                folders.add(parent);
            }
        }
        for (File folder : folders) {
            // listFiles returns null when the folder can't be read or is not a directory.
            File[] found = folder.listFiles(new ImageFileFilter());
            if (found != null) {
                for (File image : found) {
                    images.add(new ImageInfo(true, image.getAbsolutePath(), 0, 0));
                }
            }
        }
        if (!tracks.isEmpty()) {
            String path = tracks.get(0).toString();
            Tag tag = new Tag(path, true);
            if (tag.hasAlbumArt()) {
                images.add(new ImageInfo(true, "EMB|" + path, 0, 0));
            }
        }
    }

    @Override
    public boolean searchSuccessful() {
        return !images.isEmpty();
    }

    @Override
    public ArrayList<ImageInfo> getImageInfoList() {
        return images;
    }

    @Override
    public void setImageSize(int size) {
    }
}
