/*
 * Declares a navigation entry for a FennoNiaHostFragment that carries an optional sub rule string.
 * The sub rule is passed through the arguments and the parcel, and folded into getKey, so screens
 * with different sub rules get distinct keys while getEntryKey stays "FennoNia".
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.fennonia.FennoNiaHostFragment;
import app.ui.base.BaseFragment;

public final class FennoNiaScreen extends NavigationEntry {
    public static final Parcelable.Creator<FennoNiaScreen> CREATOR = new ScreenCreator();

    @Nullable public final String subRule;

    @NonNull
    @Override public BaseFragment createFragment() { return new FennoNiaHostFragment(); }

    public FennoNiaScreen(@Nullable String subRule) {
        super(false);
        this.subRule = subRule;
        arguments.putBoolean("scrollable", false);
        // A null subRule leaves the key absent from the arguments instead of storing null.
        if (subRule != null) {
            arguments.putString("subRule", subRule);
        }
    }

    @NonNull public final String key = "FennoNia";
    @NonNull @Override public String getEntryKey() { return key; }

    @NonNull
    @Override public String getKey() {
        StringBuilder builder = new StringBuilder(super.getKey());
        builder.append('-');
        // A null subRule appends the text "null": a base key "K" gives "K-null", and subRule "a"
        // gives "K-a".
        builder.append(subRule);
        return builder.toString();
    }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Parcel.writeString accepts null, and readString returns it as null, so the nullable sub
        // rule round-trips without a separate marker.
        parcel.writeString(subRule);
    }

    public static final class ScreenCreator implements Parcelable.Creator<FennoNiaScreen> {
        @Override
        public FennoNiaScreen createFromParcel(@NonNull Parcel parcel) {
            return new FennoNiaScreen(parcel.readString());
        }

        @NonNull
        @Override
        public FennoNiaScreen[] newArray(int i) { return new FennoNiaScreen[i]; }
    }
    // endregion
}
