/*
 * Container screen keyed "genreList" with the localized genres title and the value 4 for
 * ContainerScreen. It parcels one meaningless int and is rebuilt from scratch on restore.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.actions.ResourceUtils;
import prirelor.gmmp.R;

public final class GenreListScreen extends ContainerScreen {

  public static final Parcelable.Creator<GenreListScreen> CREATOR = new GenreListCreator();

  public GenreListScreen() {
    // The title is looked up on each construction, so a restored screen takes it from the current
    // resources.
    super("genreList", ResourceUtils.getString(R.string.genres), 4);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(1);
  }

  public static final class GenreListCreator implements Parcelable.Creator<GenreListScreen> {

    @Override
    public GenreListScreen createFromParcel(Parcel parcel) {
      parcel.readInt();
      return new GenreListScreen();
    }

    @Override
    public GenreListScreen[] newArray(int size) {
      return new GenreListScreen[size];
    }
  }
}
