/*
 * Declares the track list entry as a ContainerScreen for the "trackList" child fragment, titled
 * with the localized Tracks string. Its parcel is a single marker int, and restoring it calls the
 * no-argument constructor.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class TrackListScreen extends ContainerScreen {
    public static final Parcelable.Creator<TrackListScreen> CREATOR = new ScreenCreator();

    /**
     * The TOP_LEVEL flag makes super receive false. With no NO_BACK bit, the container is
     * reusable.
     */
    public TrackListScreen() { super("trackList", ResourceUtils.getString(R.string.Tracks), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<TrackListScreen> {
        @Override
        public TrackListScreen createFromParcel(@NonNull Parcel parcel) {
            // Drops the marker int.
            parcel.readInt();
            return new TrackListScreen();
        }

        @NonNull
        @Override
        public TrackListScreen[] newArray(int i) { return new TrackListScreen[i]; }
    }
    // endregion
}
