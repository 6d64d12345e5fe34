/*
 * Navigation entry keyed "LibraryPager" that opens LibraryFragment and passes false to
 * NavigationEntry. Nothing but a single unused int goes into its parcel, and LibraryPagerCreator
 * reads that int before constructing a fresh screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.base.BaseFragment;
import ui.library.LibraryFragment;

public final class LibraryPagerScreen extends NavigationEntry {

  public static final Parcelable.Creator<LibraryPagerScreen> CREATOR = new LibraryPagerCreator();

  public final String screenName;

  public LibraryPagerScreen() {
    super(false);
    this.screenName = "LibraryPager";
  }

  @Override
  public BaseFragment createFragment() {
    return new LibraryFragment();
  }

  @Override
  public String getEntryKey() {
    return this.screenName;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(1);
  }

  public static final class LibraryPagerCreator implements Parcelable.Creator<LibraryPagerScreen> {

    @Override
    public LibraryPagerScreen createFromParcel(Parcel parcel) {
      // Consumes the one int written by writeToParcel; the value is not used.
      parcel.readInt();
      return new LibraryPagerScreen();
    }

    @Override
    public LibraryPagerScreen[] newArray(int size) {
      return new LibraryPagerScreen[size];
    }
  }
}
