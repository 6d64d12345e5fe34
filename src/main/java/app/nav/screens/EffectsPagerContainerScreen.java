/*
 * Declares the effects container entry for the "effectsPager" child fragment, titled with the
 * localized menu_effects string. It is flagged both TOP_LEVEL and NO_BACK, so super receives false
 * and isReusable is false. The parcel holds one marker int.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class EffectsPagerContainerScreen extends ContainerScreen {
    public static final Parcelable.Creator<EffectsPagerContainerScreen> CREATOR = new ScreenCreator();

    public EffectsPagerContainerScreen() {
        super("effectsPager", ResourceUtils.getString(R.string.menu_effects), TOP_LEVEL | NO_BACK);
        // This must come after the super call, which always stores true under "showBack"; writing
        // it here replaces that value with false.
        arguments.putBoolean("showBack", false);
    }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<EffectsPagerContainerScreen> {
        @Override
        public EffectsPagerContainerScreen createFromParcel(@NonNull Parcel parcel) {
            // Consumes the marker int.
            parcel.readInt();
            return new EffectsPagerContainerScreen();
        }

        @NonNull
        @Override
        public EffectsPagerContainerScreen[] newArray(int i) { return new EffectsPagerContainerScreen[i]; }
    }
    // endregion
}
