/*
 * Declares the album list entry as a ContainerScreen. It hosts the "albumList" child fragment
 * under the localized Albums title. Its parcel holds no state, so unparceling just builds a new
 * instance.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class AlbumListScreen extends ContainerScreen {
    public static final Parcelable.Creator<AlbumListScreen> CREATOR = new ScreenCreator();

    /**
     * The TOP_LEVEL mask is 4. Since 4 & TOP_LEVEL is nonzero, super receives false. Since 4 &
     * NO_BACK is zero, back stays enabled and isReusable returns true.
     */
    public AlbumListScreen() { super("albumList", ResourceUtils.getString(R.string.Albums), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // This int is the whole payload, and createFromParcel reads it and discards it, so the two
        // sides must stay paired.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<AlbumListScreen> {
        @Override
        public AlbumListScreen createFromParcel(@NonNull Parcel parcel) {
            parcel.readInt();
            return new AlbumListScreen();
        }

        @NonNull
        @Override
        public AlbumListScreen[] newArray(int i) { return new AlbumListScreen[i]; }
    }
    // endregion
}
