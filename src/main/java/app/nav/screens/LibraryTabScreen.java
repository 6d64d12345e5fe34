/*
 * Navigation entry keyed "LibraryTab" that opens TabbedFragment and holds no state besides its
 * key. A single unused int is parcelled, and the creator reads it back and returns a new screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.library.TabbedFragment;
import app.ui.base.BaseFragment;

public final class LibraryTabScreen extends NavigationEntry {

  public static final Parcelable.Creator<LibraryTabScreen> CREATOR = new LibraryTabCreator();

  public final String screenName;

  public LibraryTabScreen() {
    super(false);
    this.screenName = "LibraryTab";
  }

  @Override
  public BaseFragment createFragment() {
    return new TabbedFragment();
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

  public static final class LibraryTabCreator implements Parcelable.Creator<LibraryTabScreen> {

    @Override
    public LibraryTabScreen createFromParcel(Parcel parcel) {
      // Matches the single writeInt in writeToParcel; the value is dropped.
      parcel.readInt();
      return new LibraryTabScreen();
    }

    @Override
    public LibraryTabScreen[] newArray(int size) {
      return new LibraryTabScreen[size];
    }
  }
}
