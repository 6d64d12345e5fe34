/*
 * Declares the bottom navigation entry, which creates a MainNavFragment, passes false to the
 * NavigationEntry constructor and returns the key "BottomNav". Nothing per-instance is parcelled
 * beyond one int, so unparceling just calls the no-argument constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.bottomnav2.MainNavFragment;
import app.ui.base.BaseFragment;

public final class BottomNavScreen extends NavigationEntry {
    public static final Parcelable.Creator<BottomNavScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new MainNavFragment(); }

    public BottomNavScreen() { super(false); }

    @NonNull public final String key = "BottomNav";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The marker int is read back and ignored by createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<BottomNavScreen> {
        @Override
        public BottomNavScreen createFromParcel(@NonNull Parcel parcel) {
            // Consumes the marker so the read matches the write.
            parcel.readInt();
            return new BottomNavScreen();
        }

        @NonNull
        @Override
        public BottomNavScreen[] newArray(int i) { return new BottomNavScreen[i]; }
    }
    // endregion
}
