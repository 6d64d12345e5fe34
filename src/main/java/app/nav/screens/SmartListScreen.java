/*
 * Declares the smart list entry, which creates a SmartListTitleFragment, passes false to the
 * NavigationEntry constructor and uses the key "SmartList". Parceling writes one marker int, and
 * the creator discards it and calls the no-argument constructor, so a restored screen has default
 * arguments.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.galnetix.SmartListTitleFragment;
import app.ui.base.BaseFragment;

public final class SmartListScreen extends NavigationEntry {
    public static final Parcelable.Creator<SmartListScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new SmartListTitleFragment(); }

    public SmartListScreen() { super(false); }

    @NonNull public final String key = "SmartList";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Paired with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<SmartListScreen> {
        @Override
        public SmartListScreen createFromParcel(@NonNull Parcel parcel) {
            // Skips the marker before building the screen.
            parcel.readInt();
            return new SmartListScreen();
        }

        @NonNull
        @Override
        public SmartListScreen[] newArray(int i) { return new SmartListScreen[i]; }
    }
    // endregion
}
