/*
 * Container screen keyed "lyricsView" with the localized lyrics title and the value 8 for
 * ContainerScreen. Its parcel is one unused int, and restoring it simply constructs a new screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.actions.ResourceUtils;
import prirelor.gmmp.R;

public final class LyricsViewScreen extends ContainerScreen {

  public static final Parcelable.Creator<LyricsViewScreen> CREATOR = new LyricsViewCreator();

  public LyricsViewScreen() {
    // The lyrics string is resolved at construction time, including when the creator rebuilds the
    // screen.
    super("lyricsView", ResourceUtils.getString(R.string.lyrics), 8);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(1);
  }

  public static final class LyricsViewCreator implements Parcelable.Creator<LyricsViewScreen> {

    @Override
    public LyricsViewScreen createFromParcel(Parcel parcel) {
      parcel.readInt();
      return new LyricsViewScreen();
    }

    @Override
    public LyricsViewScreen[] newArray(int size) {
      return new LyricsViewScreen[size];
    }
  }
}
