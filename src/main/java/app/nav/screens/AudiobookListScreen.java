/*
 * Declares the audiobook list entry as a ContainerScreen. It hosts the "audiobook" child fragment
 * under the localized Audiobooks title. Its parcel holds only a marker int, and restoring it calls
 * the no-argument constructor.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class AudiobookListScreen extends ContainerScreen {
    public static final Parcelable.Creator<AudiobookListScreen> CREATOR = new ScreenCreator();

    /**
     * With the mask 4, (4 & 4) != 0 makes super receive false, and (4 & 8) == 0 makes backEnabled
     * and isReusable true.
     */
    public AudiobookListScreen() { super("audiobook", ResourceUtils.getString(R.string.Audiobooks), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<AudiobookListScreen> {
        @Override
        public AudiobookListScreen createFromParcel(@NonNull Parcel parcel) {
            // Reads back the single int so the parcel stays balanced.
            parcel.readInt();
            return new AudiobookListScreen();
        }

        @NonNull
        @Override
        public AudiobookListScreen[] newArray(int i) { return new AudiobookListScreen[i]; }
    }
    // endregion
}
