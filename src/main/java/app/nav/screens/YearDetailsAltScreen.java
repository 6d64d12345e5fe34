/*
 * Declares an alternative year details entry that builds a PlayerFragment and passes true to the
 * NavigationEntry constructor. It matches YearDetailsScreen in fragment and key. Its parcel is one
 * marker int.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.player4.PlayerFragment;
import app.ui.base.BaseFragment;

public final class YearDetailsAltScreen extends NavigationEntry {
    public static final Parcelable.Creator<YearDetailsAltScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new PlayerFragment(); }

    public YearDetailsAltScreen() { super(true); }

    /**
     * This is the same string YearDetailsScreen uses, so both return "YearDetails" from
     * getEntryKey.
     */
    @NonNull public final String key = "YearDetails";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<YearDetailsAltScreen> {
        @Override
        public YearDetailsAltScreen createFromParcel(@NonNull Parcel parcel) {
            // Consumes the marker int before building a fresh screen.
            parcel.readInt();
            return new YearDetailsAltScreen();
        }

        @NonNull
        @Override
        public YearDetailsAltScreen[] newArray(int i) { return new YearDetailsAltScreen[i]; }
    }
    // endregion
}
