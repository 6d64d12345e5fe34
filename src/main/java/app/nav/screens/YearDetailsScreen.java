/*
 * Declares the year details entry, which creates a PlayerFragment, passes true to the
 * NavigationEntry constructor and reports the key "YearDetails". It holds no per-instance data, so
 * its parcel is one marker int and unparceling calls the no-argument constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.player4.PlayerFragment;
import app.ui.base.BaseFragment;

public final class YearDetailsScreen extends NavigationEntry {
    public static final Parcelable.Creator<YearDetailsScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new PlayerFragment(); }

    public YearDetailsScreen() { super(true); }

    @NonNull public final String key = "YearDetails";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Must stay in step with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<YearDetailsScreen> {
        @Override
        public YearDetailsScreen createFromParcel(@NonNull Parcel parcel) {
            // Reads and ignores the marker.
            parcel.readInt();
            return new YearDetailsScreen();
        }

        @NonNull
        @Override
        public YearDetailsScreen[] newArray(int i) { return new YearDetailsScreen[i]; }
    }
    // endregion
}
