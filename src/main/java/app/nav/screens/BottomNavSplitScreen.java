/*
 * Declares the split bottom navigation entry, which creates a MiniPlayerFragment, passes false to
 * the NavigationEntry constructor and reports the key "BottomNavSplit". It writes one marker int
 * to the parcel, and the creator discards it and builds a new instance, so no state survives the
 * round trip.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.bottomnav2.MiniPlayerFragment;
import app.ui.base.BaseFragment;

public final class BottomNavSplitScreen extends NavigationEntry {
    public static final Parcelable.Creator<BottomNavSplitScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new MiniPlayerFragment(); }

    public BottomNavSplitScreen() { super(false); }

    @NonNull public final String key = "BottomNavSplit";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Paired with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<BottomNavSplitScreen> {
        @Override
        public BottomNavSplitScreen createFromParcel(@NonNull Parcel parcel) {
            // Reads and ignores the marker written above.
            parcel.readInt();
            return new BottomNavSplitScreen();
        }

        @NonNull
        @Override
        public BottomNavSplitScreen[] newArray(int i) { return new BottomNavSplitScreen[i]; }
    }
    // endregion
}
