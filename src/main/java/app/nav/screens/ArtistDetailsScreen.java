/*
 * Declares the artist details entry. It builds a NowPlayingFragment, passes true to the
 * NavigationEntry constructor and reports the key "ArtistDetails". It has no per-instance data, so
 * its parcel is one int and restoring it means constructing a fresh screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.artist.NowPlayingFragment;
import app.ui.base.BaseFragment;

public final class ArtistDetailsScreen extends NavigationEntry {
    public static final Parcelable.Creator<ArtistDetailsScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new NowPlayingFragment(); }

    public ArtistDetailsScreen() { super(true); }

    @NonNull public final String key = "ArtistDetails";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // If this write or the readInt in createFromParcel is changed without the other, the
        // parcel read position shifts.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ArtistDetailsScreen> {
        @Override
        public ArtistDetailsScreen createFromParcel(@NonNull Parcel parcel) {
            parcel.readInt();
            return new ArtistDetailsScreen();
        }

        @NonNull
        @Override
        public ArtistDetailsScreen[] newArray(int i) { return new ArtistDetailsScreen[i]; }
    }
    // endregion
}
