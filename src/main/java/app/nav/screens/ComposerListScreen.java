/*
 * Declares the composer list entry as a ContainerScreen for the "composerList" child fragment. Its
 * title is the localized Composers string, which also forms its "Container_" key. Only a marker
 * int is parcelled.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class ComposerListScreen extends ContainerScreen {
    public static final Parcelable.Creator<ComposerListScreen> CREATOR = new ScreenCreator();

    /**
     * The TOP_LEVEL mask gives super false and leaves back enabled, so isReusable is true.
     */
    public ComposerListScreen() { super("composerList", ResourceUtils.getString(R.string.Composers), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<ComposerListScreen> {
        @Override
        public ComposerListScreen createFromParcel(@NonNull Parcel parcel) {
            // Reads back the marker int.
            parcel.readInt();
            return new ComposerListScreen();
        }

        @NonNull
        @Override
        public ComposerListScreen[] newArray(int i) { return new ComposerListScreen[i]; }
    }
    // endregion
}
