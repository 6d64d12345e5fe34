/*
 * A smart playlist editor that edits one sub-group of rules held in a FennoNiaState. restoreState
 * reads a group UUID and a playlist file path from the saved bundle, looks the group up in
 * FragmentRegistry.registry, numbers its sub-rules in order, and records the last rule's value.
 * onDestroy removes that UUID from the registry. saveIfChanged copies the state's loaded flag into
 * the group's hasChanges, and applyPlaylistOptions copies only the match-all setting from the
 * header.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import app.fennonia.FragmentRegistry;
import app.fennonia.FennoNiaHeaderInfo;
import app.fennonia.SmartPlaylistEditor;
import app.smartplaylist.ConfigElement;
import app.smartplaylist.GroupRule;
import app.ui.base.PresenterViewModel;

import prirelor.gmmp.R;

import java.io.File;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class FennoNiaFragment extends SmartPlaylistEditor {
    public final FennoNiaState state = new FennoNiaState();

    public final int layoutRes = R.layout.smart_playlist_editor;

    public FennoNiaFragment(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public final void restoreState(Bundle bundle) {
        FennoNiaState fennoNiaState = state;
        if (bundle != null) {
            String string = bundle.getString("fennoNiaState_subGroupUUID", "");
            if (string != null) {
                fennoNiaState.groupUuid = string;
                // With a blank UUID, the registry lookup and the renumbering are both skipped.
                if (!StringsKt.isBlank(string)) {
                    GroupRule groupRule = (GroupRule) FragmentRegistry.registry.get(string);
                    // If the registry has no entry, any group already held is kept. If no group
                    // was ever set, getGroup then throws NullPointerException.
                    if (groupRule != null) {
                        fennoNiaState.group = groupRule;
                    }
                    int index = 0;
                    // Each sub-rule's value is set to its position, so three rules get 0, 1 and 2.
                    for (ConfigElement rule : fennoNiaState.getGroup().subRules) {
                        int nextIndex = index + 1;
                        // index can only become negative after int overflow, and
                        // throwIndexOverflow then throws.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        rule.setValue(index);
                        index = nextIndex;
                    }
                    ConfigElement configElement = CollectionsKt.lastOrNull(fennoNiaState.getGroup().subRules);
                    // Falls back to 0 when lastOrNull returns no element.
                    fennoNiaState.lastUpdate = configElement != null ? configElement.getValue() : 0L;
                }
            }
        }
        // The playlist file is restored independently of the group; a missing key leaves
        // pageModel.file unchanged.
        if (bundle != null) {
            String string = bundle.getString("fennoNiaState_playlistFileKey", null);
            if (string != null) {
                fennoNiaState.pageModel.file = new File(string);
            }
        }
    }

    @Override
    public final void saveIfChanged() {
        FennoNiaState fennoNiaState = state;
        // hasChanges is overwritten with the loaded flag, whatever its previous value was.
        fennoNiaState.getGroup().hasChanges = fennoNiaState.loaded;
    }

    @Override
    public final void applyPlaylistOptions(FennoNiaHeaderInfo fennoNiaHeaderInfo) {
        // Only matchAll is taken from the header; its other values are ignored here.
        state.getGroup().matchAll = fennoNiaHeaderInfo.isMatchAll();
    }

    @Override
    public final app.fennonia.FennoNiaState getEditorState() {
        return state;
    }

    @Override
    public final int getLayoutResId() {
        return layoutRes;
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        // The parent's teardown runs first, and then the registry entry for this group's UUID is
        // removed. If no UUID was ever restored, the registry is left untouched.
        super.onDestroy(owner);
        String str = state.groupUuid;
        if (str != null) {
            FragmentRegistry.registry.remove(str);
        }
    }

    public static final class Factory extends PresenterViewModel<FennoNiaFragment> {
    }
}
