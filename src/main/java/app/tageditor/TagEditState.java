/*
 * Mutable state for one tag edit: the entity type, the files and track ids involved, the loaded
 * fields, a subtitle, an album id, lyrics and a visibility flag. As an IntProvider it reports
 * priority 0, the screen_exit and screen_enter transition resources, and no first value.
 */
package app.tageditor;

import app.callback3.IntProvider;

import app.files.FileEntry;

import java.util.List;

import kotlin.collections.EmptyList;
import prirelor.gmmp.R;

public final class TagEditState implements IntProvider {
    /**
     * TagFieldMapper maps type values 0 to 6 to field sets, and type 4 also loads lyrics. Any
     * other value yields no fields.
     */
    public final int type;
    public final List<FileEntry> tracks;
    public final List<Long> trackIds;
    public List<TagEditorItem> fields;
    public String subtitle;
    public Long albumId;
    public String lyrics;
    public boolean visible;

    public TagEditState(List<FileEntry> tracks, List<Long> trackIds, int type) {
        this.type = type;
        this.tracks = tracks;
        this.trackIds = trackIds;
        // Fields start as EmptyList.INSTANCE, and visible starts as true.
        this.fields = EmptyList.INSTANCE;
        this.visible = true;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final Integer getDefaultValue() {
        return R.transition.screen_exit;
    }

    @Override
    public final Integer getFirstValue() {
        return null;
    }

    @Override
    public final Integer getSecondValue() {
        return R.transition.screen_enter;
    }
}
