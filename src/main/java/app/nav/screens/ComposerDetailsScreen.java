/*
 * Declares the composer details entry, which builds a MainFragment, passes true to the
 * NavigationEntry constructor and reports the key "ComposerDetails". It carries no per-instance
 * data, so its parcel is one marker int and unparceling calls the no-argument constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.composer.MainFragment;
import app.ui.base.BaseFragment;

public final class ComposerDetailsScreen extends NavigationEntry {
    public static final Parcelable.Creator<ComposerDetailsScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new MainFragment(); }

    public ComposerDetailsScreen() { super(true); }

    @NonNull public final String key = "ComposerDetails";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Must stay in step with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ComposerDetailsScreen> {
        @Override
        public ComposerDetailsScreen createFromParcel(@NonNull Parcel parcel) {
            // Discards the marker int.
            parcel.readInt();
            return new ComposerDetailsScreen();
        }

        @NonNull
        @Override
        public ComposerDetailsScreen[] newArray(int i) { return new ComposerDetailsScreen[i]; }
    }
    // endregion
}
