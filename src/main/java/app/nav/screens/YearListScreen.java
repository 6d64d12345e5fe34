/*
 * Declares the year list entry as a ContainerScreen for the "yearList" child fragment. Its title
 * is the localized Years string, which also forms its "Container_" key. Only a marker int is
 * parcelled.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class YearListScreen extends ContainerScreen {
    public static final Parcelable.Creator<YearListScreen> CREATOR = new ScreenCreator();

    /**
     * The mask 4 makes super receive false and keeps backEnabled true, so isReusable returns true.
     */
    public YearListScreen() { super("yearList", ResourceUtils.getString(R.string.Years), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<YearListScreen> {
        @Override
        public YearListScreen createFromParcel(@NonNull Parcel parcel) {
            // Consumes the marker written by writeToParcel.
            parcel.readInt();
            return new YearListScreen();
        }

        @NonNull
        @Override
        public YearListScreen[] newArray(int i) { return new YearListScreen[i]; }
    }
    // endregion
}
