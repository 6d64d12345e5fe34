/*
 * Declares a second artist details entry that builds a ThemeSettingsFragment and passes true to
 * the NavigationEntry constructor. Like the other fixed screens, it parcels a single int and is
 * restored by calling its no-argument constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.artist.ThemeSettingsFragment;
import app.ui.base.BaseFragment;

public final class ArtistDetailsSecondaryScreen extends NavigationEntry {
    public static final Parcelable.Creator<ArtistDetailsSecondaryScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new ThemeSettingsFragment(); }

    public ArtistDetailsSecondaryScreen() { super(true); }

    /**
     * This is the same string ArtistDetailsScreen returns, so getEntryKey gives an identical value
     * for both screens.
     */
    @NonNull public final String key = "ArtistDetails";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ArtistDetailsSecondaryScreen> {
        @Override
        public ArtistDetailsSecondaryScreen createFromParcel(@NonNull Parcel parcel) {
            // Consumes the marker int before building a new instance.
            parcel.readInt();
            return new ArtistDetailsSecondaryScreen();
        }

        @NonNull
        @Override
        public ArtistDetailsSecondaryScreen[] newArray(int i) { return new ArtistDetailsSecondaryScreen[i]; }
    }
    // endregion
}
