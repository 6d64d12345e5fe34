/*
 * Declares a navigation entry for an EditorFragment that carries an int tag editor mode. The mode
 * is stored both in the arguments and as the only parcel payload, so a restored screen is rebuilt
 * with the same mode through the same constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.tageditor.EditorFragment;
import app.ui.base.BaseFragment;

public final class TagEditorScreen extends NavigationEntry {
    public static final Parcelable.Creator<TagEditorScreen> CREATOR = new ScreenCreator();

    public final int tagEditorMode;

    @NonNull
    @Override public BaseFragment createFragment() { return new EditorFragment(); }

    public TagEditorScreen(int tagEditorMode) {
        super(true);
        this.tagEditorMode = tagEditorMode;
        // This is set in the constructor, so both fresh and unparceled screens expose the mode
        // under "tagEditorMode".
        arguments.putInt("tagEditorMode", tagEditorMode);
    }

    @NonNull public final String key = "TagEditor";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // This writes the mode where other screens write a marker int. createFromParcel reads it
        // straight into the constructor, so mode 2 restores as new TagEditorScreen(2).
        parcel.writeInt(tagEditorMode);
    }

    public static final class ScreenCreator implements Parcelable.Creator<TagEditorScreen> {
        @Override
        public TagEditorScreen createFromParcel(@NonNull Parcel parcel) {
            return new TagEditorScreen(parcel.readInt());
        }

        @NonNull
        @Override
        public TagEditorScreen[] newArray(int i) { return new TagEditorScreen[i]; }
    }
    // endregion
}
