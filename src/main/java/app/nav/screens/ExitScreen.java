/*
 * Declares the exit entry, which builds a TabbedFragment, passes false to the NavigationEntry
 * constructor and reports the key "Exit". Its parcel is one marker int, and the creator rebuilds
 * it with the no-argument constructor, so no state survives the round trip.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.library.TabbedFragment;
import app.ui.base.BaseFragment;

public final class ExitScreen extends NavigationEntry {
    public static final Parcelable.Creator<ExitScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new TabbedFragment(); }

    public ExitScreen() { super(false); }

    @NonNull public final String key = "Exit";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Read back and discarded by createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ExitScreen> {
        @Override
        public ExitScreen createFromParcel(@NonNull Parcel parcel) {
            // Keeps the read in step with the write.
            parcel.readInt();
            return new ExitScreen();
        }

        @NonNull
        @Override
        public ExitScreen[] newArray(int i) { return new ExitScreen[i]; }
    }
    // endregion
}
