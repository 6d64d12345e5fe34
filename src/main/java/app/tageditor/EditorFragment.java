/*
 * Screen shell for the tag editor: it supplies a new TagEditorFragment as its content, titles the
 * toolbar from the tag_editor string, and keeps the back control shown.
 */
package app.tageditor;

import app.screen.BaseToolbarFragment;
import androidx.fragment.app.Fragment;
import prirelor.gmmp.R;

public final class EditorFragment extends BaseToolbarFragment {
    @Override
    public final Fragment createContentFragment() {
        return new TagEditorFragment();
    }

    @Override
    public final void setupToolbar() {
        getToolbar().setTitle(getResources().getString(R.string.tag_editor));
    }

    @Override
    public final boolean isBackHidden() {
        return false;
    }
}
