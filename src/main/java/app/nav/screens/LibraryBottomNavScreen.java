/*
 * Container screen keyed "libraryBottomNav" with the localized library title and the value 12 for
 * ContainerScreen. It is parcelled as one int carrying no data and rebuilt through the constructor
 * on restore.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.actions.ResourceUtils;
import prirelor.gmmp.R;

public final class LibraryBottomNavScreen extends ContainerScreen {

  public static final Parcelable.Creator<LibraryBottomNavScreen> CREATOR = new LibraryBottomNavCreator();

  public LibraryBottomNavScreen() {
    super("libraryBottomNav", ResourceUtils.getString(R.string.library), 12);
    // Runs in the constructor, so a screen rebuilt from a parcel gets showBack false again.
    this.arguments.putBoolean("showBack", false);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(1);
  }

  public static final class LibraryBottomNavCreator implements Parcelable.Creator<LibraryBottomNavScreen> {

    @Override
    public LibraryBottomNavScreen createFromParcel(Parcel parcel) {
      parcel.readInt();
      return new LibraryBottomNavScreen();
    }

    @Override
    public LibraryBottomNavScreen[] newArray(int size) {
      return new LibraryBottomNavScreen[size];
    }
  }
}
