/*
 * Declares the bookmark list entry, which builds a ToolbarTitleFragment, passes false to the
 * NavigationEntry constructor and uses the key "BookmarkList". Its only parcel content is one
 * marker int, so a restored screen is a fresh instance with default arguments.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.gallery.ToolbarTitleFragment;
import app.ui.base.BaseFragment;

public final class BookmarkListScreen extends NavigationEntry {
    public static final Parcelable.Creator<BookmarkListScreen> CREATOR = new ScreenCreator();

    @NonNull
    @Override public BaseFragment createFragment() { return new ToolbarTitleFragment(); }

    public BookmarkListScreen() { super(false); }

    @NonNull public final String key = "BookmarkList";
    @NonNull @Override public String getEntryKey() { return key; }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Must stay paired with the readInt in createFromParcel.
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<BookmarkListScreen> {
        @Override
        public BookmarkListScreen createFromParcel(@NonNull Parcel parcel) {
            // Skips the marker before returning a new screen.
            parcel.readInt();
            return new BookmarkListScreen();
        }

        @NonNull
        @Override
        public BookmarkListScreen[] newArray(int i) { return new BookmarkListScreen[i]; }
    }
    // endregion
}
