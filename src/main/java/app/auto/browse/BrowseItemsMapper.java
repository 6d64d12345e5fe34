/*
 * Turns an array of per-category query results into immutable lists of Android Auto media items.
 * The element at position i of the input array is paired with entry i of categoryTypes, and that
 * number picks the builder that renders it. AutoMediaBrowser builds artists, album artists,
 * albums, track lists, genres, composers and years. Folder and playlist items are built here, each
 * with a media ID that encodes a URI filter and a group title hint. As an RxJava Function it is
 * applied to an Object[] emission.
 */
package app.auto.browse;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import app.actions.ResourceUtils;
import app.files.LocalFile;
import app.media.Playlist;
import app.query.PlaylistFileColumn;
import app.query.TrackColumn;

import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.collections.ListUtils;

import io.reactivex.rxjava3.functions.Function;
import prirelor.gmmp.playback.auto.AutoMediaBrowser;

import text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class BrowseItemsMapper<T, R> implements Function {
    /**
     * Category codes in the same order as the results array. Each entry is read as a Number and
     * compared with the switch cases in apply.
     */
    public final ArrayList categoryTypes;
    public final AutoMediaBrowser autoBrowser;

    public BrowseItemsMapper(ArrayList categoryTypes, AutoMediaBrowser autoBrowser) {
        this.categoryTypes = categoryTypes;
        this.autoBrowser = autoBrowser;
    }

    /**
     * Walks the results with a running index. Each element must be the List type that its
     * category's builder expects, or the cast fails with ClassCastException.
     */
    @Override
    public final Object apply(Object o) {
        Object[] results = (Object[]) o;
        ArrayList arrayList = new ArrayList<>();
        int i = 0;
        for (Object obj : results) {
            int i2 = i + 1;
            // categoryTypes must have at least as many entries as results. For example, a results
            // array of length 3 reads entries 0, 1 and 2, and a shorter list throws
            // IndexOutOfBoundsException.
            int intValue = ((Number) this.categoryTypes.get(i)).intValue();
            AutoMediaBrowser autoMediaBrowser = this.autoBrowser;
            ArrayList arrayList2;
            // Codes 3, 4 and 8 all build track lists and differ only in the string resource passed
            // as the title. Code 2 passes 8 where the other builders pass 2.
            switch (intValue) {
                case 0:
                    arrayList2 = autoMediaBrowser.buildArtistItems(":", 2, (List) obj);
                    break;
                case 1:
                    arrayList2 = autoMediaBrowser.buildAlbumArtistItems(":", 2, (List) obj);
                    break;
                case 2:
                    arrayList2 = AutoMediaBrowser.buildAlbumItems(autoMediaBrowser, (List) obj, ":", 8);
                    break;
                case 3:
                    arrayList2 = AutoMediaBrowser.buildTrackItemsList(":", ResourceUtils.getString(2131886210), (List) obj);
                    break;
                case 4:
                    arrayList2 = AutoMediaBrowser.buildTrackItemsList(":", ResourceUtils.getString(2131886457), (List) obj);
                    break;
                case 5:
                    arrayList2 = autoMediaBrowser.buildGenreItems(":", 2, (List) obj);
                    break;
                // Folder category: one item per LocalFile, followed by the shuffle and play
                // command items built from LibraryQueries.
                case 6: {
                    List folders = (List) obj;
                    ArrayList buildShuffleItems = AutoMediaBrowser.buildShuffleItems(":", LibraryQueries.getPlayCommands(":"));
                    ArrayList<MediaBrowserCompat.MediaItem> folderItems = new ArrayList<>(CollectionUtils.toList(folders));
                    for (LocalFile localFile : (Iterable<LocalFile>) folders) {
                        // The media ID is the folder prefix, the URI field name, "=" and the file
                        // path. With a field name f and a path /m/a it becomes
                        // "gmmp.library.browse.folders:f=/m/a".
                        String stringBuilder = StringUtils.concat("gmmp.library.browse.folders:", TrackColumn.URI.getFname(), "=", localFile.getFilePath());
                        String formatFileTitle = AutoMediaBrowser.formatFileTitle(localFile.getFileName());
                        Bundle bundle = new Bundle();
                        // The content-style group title extra tells the Auto UI to show these
                        // items under the heading from this string resource.
                        bundle.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", ResourceUtils.getString(2131886466));
                        // Flag 2 is MediaItem.FLAG_PLAYABLE, so a folder item starts playback when
                        // picked and is not opened as a browsable node.
                        folderItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat(stringBuilder, formatFileTitle, null, null, null, null, bundle, null), 2));
                    }
                    arrayList2 = ListUtils.immutableCopy(ListUtils.concat(folderItems, buildShuffleItems));
                    break;
                }
                case 7: {
                    List playlists = (List) obj;
                    ArrayList<MediaBrowserCompat.MediaItem> playlistItems = new ArrayList<>(CollectionUtils.toList(playlists));
                    for (Playlist playlist : (Iterable<Playlist>) playlists) {
                        // The playlist's description field is used as the URI value in the filter,
                        // and its name is used for the displayed title.
                        String stringBuilder = StringUtils.concat("gmmp.library.browse.playlist:", PlaylistFileColumn.URI.getFname(), "=", playlist.description);
                        String formatFileTitle = AutoMediaBrowser.formatFileTitle(playlist.name);
                        Bundle bundle = new Bundle();
                        bundle.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", ResourceUtils.getString(2131886832));
                        playlistItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat(stringBuilder, formatFileTitle, null, null, null, null, bundle, null), 2));
                    }
                    arrayList2 = ListUtils.immutableCopy(playlistItems);
                    break;
                }
                case 8:
                    arrayList2 = AutoMediaBrowser.buildTrackItemsList(":", ResourceUtils.getString(2131887172), (List) obj);
                    break;
                case 9:
                    arrayList2 = autoMediaBrowser.buildComposerItems(":", 2, (List) obj);
                    break;
                case 10:
                    arrayList2 = AutoMediaBrowser.buildYearItems(":", 2, (List) obj);
                    break;
                // Unknown category codes add no items. They do not throw.
                default:
                    arrayList2 = new ArrayList<>();
                    break;
            }
            CollectionsKt.addAll(arrayList2, arrayList);
            i = i2;
        }
        return ListUtils.immutableCopy(arrayList);
    }
}
