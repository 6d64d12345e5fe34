/*
 * Declares the container entry for bookmarks. It hosts the "bookmarkList" child fragment titled
 * with the localized menu_bookmarks string, so its key is "Container_" plus that text. It parcels
 * no state and restores through its no-argument constructor.
 */
package app.nav.screens;


import prirelor.gmmp.R;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import app.actions.ResourceUtils;

public final class BookmarkListContainerScreen extends ContainerScreen {
    public static final Parcelable.Creator<BookmarkListContainerScreen> CREATOR = new ScreenCreator();

    /**
     * The TOP_LEVEL flag makes super receive false. With no NO_BACK bit, the screen remains
     * reusable.
     */
    public BookmarkListContainerScreen() { super("bookmarkList", ResourceUtils.getString(R.string.menu_bookmarks), TOP_LEVEL); }

    // region Parcelable
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    public static final class ScreenCreator implements Parcelable.Creator<BookmarkListContainerScreen> {
        @Override
        public BookmarkListContainerScreen createFromParcel(@NonNull Parcel parcel) {
            // Discards the int written by writeToParcel.
            parcel.readInt();
            return new BookmarkListContainerScreen();
        }

        @NonNull
        @Override
        public BookmarkListContainerScreen[] newArray(int i) { return new BookmarkListContainerScreen[i]; }
    }
    // endregion
}
