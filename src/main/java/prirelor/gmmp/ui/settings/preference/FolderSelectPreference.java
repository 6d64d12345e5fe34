/*
 * Settings entry that opens a folder chooser by posting a FolderSelectScreen with this
 * preference's title and key. When the preselect attribute is set, the chooser starts with the
 * current music directories already selected; otherwise it starts empty.
 */
package prirelor.gmmp.ui.settings.preference;


import styleable.MetadataStyleable;

import app.nav.screens.FolderSelectScreen;

import app.storage.MediaPaths;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.res.TypedArrayUtils;

public final class FolderSelectPreference extends Preference {
    public boolean preselect;

    public FolderSelectPreference(Context context) {
        super(context);
    }

    public FolderSelectPreference(Context context, AttributeSet attRS) {
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public FolderSelectPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public FolderSelectPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
        // Unlike the sibling preferences, the style arguments are passed through here, so a theme
        // style can supply these attributes.
        TypedArray attributes = context.obtainStyledAttributes(attRS, MetadataStyleable.FolderSelectPreference, defStyle, defStyleRes);
        attributes.getBoolean(0, false);
        // Attribute index 1; absent means false.
        preselect = attributes.getBoolean(1, false);
        attributes.recycle();
    }

    @Override
    public final void onClick() {
        ArrayList selection;
        if (preselect) {
            // A new list copied from the directories, so changes to the selection do not touch the
            // source collection.
            selection = new ArrayList<>(MediaPaths.musicDirectories());
        } else {
            selection = new ArrayList<>();
        }
        EventBus eventBus = EventBus.getDefault();
        FolderSelectScreen folderSelectPage = new FolderSelectScreen(String.valueOf(getTitle()), getKey(), selection);
        eventBus.post(folderSelectPage);
    }
}
