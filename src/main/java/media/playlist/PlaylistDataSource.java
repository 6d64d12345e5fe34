/*
 * Pages a shared playlist's entries into SizedLocalFile items for the paging library. When the
 * entries are empty, an initial load reads the playlist, then reverses it for type 9 with reorder
 * or sorts it for other types; later initial loads reverse, restore or re-sort the list in place,
 * keeping an earlier order in holder.origAudioFiles. loadItems converts entries on demand and
 * writes converted ones back into the list.
 */
package media.playlist;

import app.util.AppUtils;

import app.util.FileResolver;

import androidx.paging.PositionalDataSource;

import app.helpers.ItemSorter;
import app.helpers.LogTagged;

import app.files.FileEntry;
import app.files.SizedLocalFile;
import app.files.SourceFileEntry;

import app.tags.AudioTag;
import app.tags.AudioTagCache;

import app.collections.ListUtils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import app.cache.TrackMap;

public final class PlaylistDataSource extends PositionalDataSource<SizedLocalFile> implements LogTagged {
    public final Context context;
    public final PlaylistFileDataSourceState holder;
    /**
     * The value 9 is handled by reversing instead of sorting; other values go to ItemSorter.
     */
    public int type;
    public boolean reorder;

    public PlaylistDataSource(
            final Context context,
            final PlaylistFileDataSourceState holderParam,
            final int typeParam,
            final boolean reorderPlaylist) {
        super();
        this.context = context;
        this.holder = holderParam;
        this.type = typeParam;
        this.reorder = reorderPlaylist;
    }

    /**
     * Covers indices from inclusive to exclusive; callers clamp to to the list size.
     */
    public final ArrayList<SizedLocalFile> loadItems(int from, int to) {
        ArrayList<SizedLocalFile> list = new ArrayList<SizedLocalFile>();
        boolean isSmallFile = this.holder.playlistFile.isSmallFile;
        for(int i = from; i < to; ++i) {
            Playlist playlist = this.holder.playlistFile;
            FileEntry allFile = null;
            if(isSmallFile) {
                // A null result is replaced by a placeholder FileEntry, so an item is still
                // produced for this index.
                allFile = ListUtils.getOrNull(i, playlist.entries);
                if(allFile == null) {
                    allFile = new FileEntry(new File(""), null);
                }
            }
            else {
                allFile = playlist.entries.get(i);
                // Entries not yet visible and without a source are looked up against the
                // playlist's folder and filterNames; a hit replaces the list entry, marked
                // visible, with the index as its second argument.
                if(!allFile.visible && !(allFile instanceof SourceFileEntry)) {
                    File resolved = FileResolver.resolveFile(allFile.file.getPath(), playlist.source.file.getParent(), playlist.filterNames);
                    if(resolved != null) {
                        allFile = new FileEntry(resolved, ((long)i));
                        allFile.visible = true;
                        playlist.entries.set(i, allFile);
                    }
                }
            }

            SizedLocalFile item;
            if(allFile instanceof SizedLocalFile) {
                SourceFileEntry file1 = (SizedLocalFile)allFile;
                // Size falls back to the index when there is no last-modified value: entry 7
                // without one gets 7.
                long size = allFile.getLastModified() == null ? ((long)i) : allFile.getLastModified().longValue();
                item = new SizedLocalFile(allFile.file, file1.source, size);
                item.duration = i;
            }
            else {
                TrackMap cache = AudioTagCache.CACHE;
                AudioTag tag = AudioTagCache.getTag(allFile.file.getAbsolutePath());
                long size = allFile.getLastModified() == null ? ((long)i) : allFile.getLastModified().longValue();
                SizedLocalFile file = new SizedLocalFile(allFile.file, tag, size);
                file.visible = true;
                // Writing the tagged item back means later loads of this index take the
                // SizedLocalFile branch and skip the tag lookup.
                playlist.entries.set(i, file);
                file.duration = i;
                item = file;
            }

            list.add(item);
        }

        return list;
    }

    public final void sortPlaylist() {
        // Saved only while no order is held, so repeated sorts keep the order from before the
        // first.
        if(this.holder.origAudioFiles == null) {
            this.holder.origAudioFiles = (ArrayList<FileEntry>) this.holder.playlistFile.entries;
        }

        int size = this.holder.playlistFile.entries.size();
        AppUtils.logDebug(((LogTagged)this), "Sorting playlist");
        // Only lists over 1000 entries pass the context to sortMedia; smaller ones pass null.
        this.holder.playlistFile.entries = ListUtils.toMutableList(ItemSorter.sortMedia(this.type, size > 1000 ? this.context : null, this.holder.playlistFile.entries, this.reorder));
        AppUtils.logDebug(((LogTagged)this), "Sorting playlist finished");
    }

    @Override  // app.helpers.LogTagged
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override  // app.flow.PositionalDataSource
    public final void loadInitial(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<SizedLocalFile> callback) {
        if(this.holder.playlistFile.entries.size() == 0) {
            AppUtils.logDebug(((LogTagged)this), "initial playlist load");
            this.holder.playlistFile.loadPlaylist();
            if(this.type == 9 && this.reorder) {
                if(this.holder.origAudioFiles == null) {
                    this.holder.origAudioFiles = (ArrayList<FileEntry>) this.holder.playlistFile.entries;
                }

                this.holder.playlistFile.entries = ListUtils.toMutableList(ListUtils.reversed(this.holder.playlistFile.entries));
            }
            else if(this.type != 9) {
                this.sortPlaylist();
            }
        }
        else if(this.type == 9) {
            // With type already 9 this reduces to reorder, and the list as it stands is reversed
            // again on each such load.
            if((this.type != 33) && (this.type == 9 && this.reorder)) {
                if(this.holder.origAudioFiles == null) {
                    this.holder.origAudioFiles = (ArrayList<FileEntry>) this.holder.playlistFile.entries;
                }

                this.holder.playlistFile.entries = ListUtils.toMutableList(ListUtils.reversed(this.holder.playlistFile.entries));
            }
            else if(this.holder.origAudioFiles != null) {
                this.holder.playlistFile.entries = this.holder.origAudioFiles;
                this.holder.origAudioFiles = null;
            }
        }
        else {
            this.sortPlaylist();
        }

        int startPosition = params.requestedStartPosition;
        // Start 40, load size 30 and 50 entries load indices 40 to 49 and report a total of 50.
        ArrayList list = this.loadItems(startPosition, Math.min(startPosition + params.requestedLoadSize, this.holder.playlistFile.entries.size()));
        callback.onResult(list, startPosition, this.holder.playlistFile.entries.size());
    }

    @Override  // app.flow.PositionalDataSource
    public final void loadRange(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<SizedLocalFile> callback) {
        int ls = params.startPosition;
        // A start at or past the end yields an empty list.
        ArrayList list = this.loadItems(ls, Math.min(ls + params.loadSize, this.holder.playlistFile.entries.size()));
        callback.onResult(list);
    }
}
