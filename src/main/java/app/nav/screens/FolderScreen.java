/*
 * Declares the container entry for the "folder" child fragment, titled with the localized Folders
 * string. Its parcel carries only a marker int.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class FolderScreen extends ContainerScreen {
    public static final Parcelable.Creator<FolderScreen> CREATOR = new ScreenCreator();

    /**
     * The mask 8 equals NO_BACK without TOP_LEVEL. 8 & 4 is 0, so super receives true, and 8 & 8
     * is nonzero, so backEnabled and isReusable are false.
     */
    public FolderScreen() { super("folder", ResourceUtils.getString(R.string.Folders), 8); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<FolderScreen> {
        @Override
        public FolderScreen createFromParcel(@NonNull Parcel parcel) {
            // Consumes the marker before building the screen.
            parcel.readInt();
            return new FolderScreen();
        }

        @NonNull
        @Override
        public FolderScreen[] newArray(int i) { return new FolderScreen[i]; }
    }
    // endregion
}
