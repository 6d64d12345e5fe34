/*
 * Declares the file browser entry, which builds an app.folderbrowser TitledFragment, passes false
 * to the NavigationEntry constructor and uses the key "FileBrowser". Its parcel carries a single
 * marker int, and restoring it calls the no-argument constructor, so arguments are rebuilt from
 * defaults.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.folderbrowser.TitledFragment;
import app.ui.base.BaseFragment;

public final class FileBrowserScreen extends NavigationEntry {
    public static final Parcelable.Creator<FileBrowserScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new TitledFragment(); }

    public FileBrowserScreen() { super(false); }

    @NonNull public final String key = "FileBrowser";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Paired with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<FileBrowserScreen> {
        @Override
        public FileBrowserScreen createFromParcel(@NonNull Parcel parcel) {
            // Reads and drops the marker int.
            parcel.readInt();
            return new FileBrowserScreen();
        }

        @NonNull
        @Override
        public FileBrowserScreen[] newArray(int i) { return new FileBrowserScreen[i]; }
    }
    // endregion
}
