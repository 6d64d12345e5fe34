/*
 * Declares the smart list container entry for the "smartList" child fragment. Its title is the
 * localized Smart_List string, which also forms its "Container_" key. The parcel holds no state
 * beyond one int.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class SmartListContainerScreen extends ContainerScreen {
    public static final Parcelable.Creator<SmartListContainerScreen> CREATOR = new ScreenCreator();

    /**
     * The TOP_LEVEL mask makes super receive false and leaves back enabled, so isReusable returns
     * true.
     */
    public SmartListContainerScreen() { super("smartList", ResourceUtils.getString(R.string.Smart_List), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<SmartListContainerScreen> {
        @Override
        public SmartListContainerScreen createFromParcel(@NonNull Parcel parcel) {
            // Reads back the marker so the parcel stays balanced.
            parcel.readInt();
            return new SmartListContainerScreen();
        }

        @NonNull
        @Override
        public SmartListContainerScreen[] newArray(int i) { return new SmartListContainerScreen[i]; }
    }
    // endregion
}
