/*
 * Declares the artist list entry as a ContainerScreen for the "artistList" child fragment. Its
 * title is the localized Artists string, and its entry key is "Container_" followed by that title.
 * The parcel stores no state.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class ArtistListScreen extends ContainerScreen {
    public static final Parcelable.Creator<ArtistListScreen> CREATOR = new ScreenCreator();

    /**
     * Passing only TOP_LEVEL makes super receive false, while back stays enabled, so the container
     * is reusable.
     */
    public ArtistListScreen() { super("artistList", ResourceUtils.getString(R.string.Artists), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ArtistListScreen> {
        @Override
        public ArtistListScreen createFromParcel(@NonNull Parcel parcel) {
            // Drops the marker int written by writeToParcel.
            parcel.readInt();
            return new ArtistListScreen();
        }

        @NonNull
        @Override
        public ArtistListScreen[] newArray(int i) { return new ArtistListScreen[i]; }
    }
    // endregion
}
