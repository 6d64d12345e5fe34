/*
 * Declares an alternative composer details entry that creates a PanelFactory fragment and passes
 * true to the NavigationEntry constructor. Its parcel is a single int, and restoring it means
 * constructing a fresh screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.composer.PanelFactory;
import app.ui.base.BaseFragment;

public final class ComposerDetailsAltScreen extends NavigationEntry {
    public static final Parcelable.Creator<ComposerDetailsAltScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new PanelFactory(); }

    public ComposerDetailsAltScreen() { super(true); }

    /**
     * This matches ComposerDetailsScreen's key, so both screens return "ComposerDetails" from
     * getEntryKey.
     */
    @NonNull public final String key = "ComposerDetails";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ComposerDetailsAltScreen> {
        @Override
        public ComposerDetailsAltScreen createFromParcel(@NonNull Parcel parcel) {
            // Consumes the marker before creating the screen.
            parcel.readInt();
            return new ComposerDetailsAltScreen();
        }

        @NonNull
        @Override
        public ComposerDetailsAltScreen[] newArray(int i) { return new ComposerDetailsAltScreen[i]; }
    }
    // endregion
}
