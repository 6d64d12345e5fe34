/*
 * Row holder for the folder track list: it keeps the bound LocalFile and picks a metadata source
 * from the file's class before handing that source to bindMetadata.
 */
package app.folderbrowser;

import android.content.Context;
import android.view.View;

import app.files.FileTrackEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.info.view.FileInfoItem;
import app.info.view.MetadataSource;
import app.info.view.SmartPlaylistInfoItem;
import app.info.view.TagFields;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

public final class TrackViewHolder extends MetadataViewHolder<LocalFile> {
    public LocalFile currentFile;

    public TrackViewHolder(View view, ListItem listItem, boolean selectable) {
        super(view, listItem, selectable);
    }

    @Override // app.ui.presenter.MetadataViewHolder
    public final Object getItem() {
        return this.currentFile;
    }

    @Override // app.ui.presenter.MetadataViewHolder
    public final void bind(Context context, LocalFile localFile) {
        MetadataSource metadataSource;
        // Old text is cleared first so that fields the new source leaves empty don't keep the
        // previous row's values.
        clearText();
        this.currentFile = localFile;
        // SourceFileEntry rows show their AudioTag through TagFields, cue-track rows show a
        // FileInfoItem over their CueTrack, and any other file, PlaceholderItem included, shows a
        // SmartPlaylistInfoItem built from it.
        if (localFile instanceof SourceFileEntry) {
            metadataSource = new TagFields(((SourceFileEntry) localFile).source);
        } else if (localFile instanceof FileTrackEntry) {
            FileInfoItem fileInfoItem = new FileInfoItem();
            metadataSource = fileInfoItem;
            fileInfoItem.source = ((FileTrackEntry) localFile).source;
        } else {
            metadataSource = new SmartPlaylistInfoItem(localFile);
        }
        bindMetadata(metadataSource);
    }
}
