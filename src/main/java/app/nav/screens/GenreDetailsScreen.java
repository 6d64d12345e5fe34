/*
 * Navigation entry keyed "GenreDetails" that opens MainFragment and carries no fields worth
 * saving. Parcelling writes a single int, which GenreDetailsCreator reads and discards before
 * building a new screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.genredetails.MainFragment;
import app.ui.base.BaseFragment;

public final class GenreDetailsScreen extends NavigationEntry {

  public static final Parcelable.Creator<GenreDetailsScreen> CREATOR = new GenreDetailsCreator();

  public final String screenName;

  public GenreDetailsScreen() {
    super(true);
    this.screenName = "GenreDetails";
  }

  @Override
  public BaseFragment createFragment() {
    return new MainFragment();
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

  public static final class GenreDetailsCreator implements Parcelable.Creator<GenreDetailsScreen> {

    @Override
    public GenreDetailsScreen createFromParcel(Parcel parcel) {
      // The read keeps the parcel aligned with the one int from writeToParcel; its value is
      // ignored.
      parcel.readInt();
      return new GenreDetailsScreen();
    }

    @Override
    public GenreDetailsScreen[] newArray(int size) {
      return new GenreDetailsScreen[size];
    }
  }
}
