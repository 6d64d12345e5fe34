/*
 * Declares the effect pager entry, which creates an EffectPagerFragment, passes false to the
 * NavigationEntry constructor and uses the key "EffectPager". It holds no state, so the parcel
 * carries one marker int and a restored screen is a fresh instance.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.effects2.EffectPagerFragment;
import app.ui.base.BaseFragment;

public final class EffectPagerScreen extends NavigationEntry {
    public static final Parcelable.Creator<EffectPagerScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new EffectPagerFragment(); }

    public EffectPagerScreen() { super(false); }

    @NonNull public final String key = "EffectPager";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Paired with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<EffectPagerScreen> {
        @Override
        public EffectPagerScreen createFromParcel(@NonNull Parcel parcel) {
            // Skips the marker before building the screen.
            parcel.readInt();
            return new EffectPagerScreen();
        }

        @NonNull
        @Override
        public EffectPagerScreen[] newArray(int i) { return new EffectPagerScreen[i]; }
    }
    // endregion
}
