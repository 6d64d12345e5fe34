/*
 * Navigation entry keyed "GenreDetails" that opens FragmentFactory and keeps no state beyond that.
 * Its parcel holds one int with no meaning, and the creator reads that int back before making a
 * fresh instance.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.genredetails.FragmentFactory;
import app.ui.base.BaseFragment;

public final class GenreDetailsPaneScreen extends NavigationEntry {

  public static final Parcelable.Creator<GenreDetailsPaneScreen> CREATOR = new GenreDetailsPaneCreator();

  public final String screenName;

  public GenreDetailsPaneScreen() {
    super(true);
    this.screenName = "GenreDetails";
  }

  @Override
  public BaseFragment createFragment() {
    return new FragmentFactory();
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
    // Exactly one int is written, so createFromParcel has to read exactly one to leave the parcel
    // at the right position.
    parcel.writeInt(1);
  }

  public static final class GenreDetailsPaneCreator implements Parcelable.Creator<GenreDetailsPaneScreen> {

    @Override
    public GenreDetailsPaneScreen createFromParcel(Parcel parcel) {
      parcel.readInt();
      return new GenreDetailsPaneScreen();
    }

    @Override
    public GenreDetailsPaneScreen[] newArray(int size) {
      return new GenreDetailsPaneScreen[size];
    }
  }
}
