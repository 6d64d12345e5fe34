/*
 * Declares the smart list details entry, which creates a QueueDetailFragment, passes true to the
 * NavigationEntry constructor and returns the key "SmartDetails". No per-instance data exists, so
 * the parcel is one marker int and unparceling constructs a fresh screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.filter.QueueDetailFragment;
import app.ui.base.BaseFragment;

public final class SmartDetailsScreen extends NavigationEntry {
    public static final Parcelable.Creator<SmartDetailsScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new QueueDetailFragment(); }

    public SmartDetailsScreen() { super(true); }

    @NonNull public final String key = "SmartDetails";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Must stay paired with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<SmartDetailsScreen> {
        @Override
        public SmartDetailsScreen createFromParcel(@NonNull Parcel parcel) {
            // Discards the marker int.
            parcel.readInt();
            return new SmartDetailsScreen();
        }

        @NonNull
        @Override
        public SmartDetailsScreen[] newArray(int i) { return new SmartDetailsScreen[i]; }
    }
    // endregion
}
