/*
 * Describes a navigation entry that builds a new app.library3 TitledFragment, reports the entry
 * key "ArtistArtSelector" and turns scrolling off in its arguments. Parceling writes one marker
 * int, and the creator rebuilds the screen from its no-argument constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.ui.base.BaseFragment;
import app.library3.TitledFragment;

public final class ArtistArtSelectorScreen extends NavigationEntry {
    public static final Parcelable.Creator<ArtistArtSelectorScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new TitledFragment(); }

    public ArtistArtSelectorScreen() {
        super(false);
        // This is set in the constructor, so a screen rebuilt by ScreenCreator gets the flag again
        // even though the parcel carries none.
        arguments.putBoolean("scrollable", false);
    }

    @NonNull public final String key = "ArtistArtSelector";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Pairs with the readInt in createFromParcel, so reads and writes stay aligned.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ArtistArtSelectorScreen> {
        @Override
        public ArtistArtSelectorScreen createFromParcel(@NonNull Parcel parcel) {
            parcel.readInt();
            return new ArtistArtSelectorScreen();
        }

        @NonNull
        @Override
        public ArtistArtSelectorScreen[] newArray(int i) { return new ArtistArtSelectorScreen[i]; }
    }
    // endregion
}
