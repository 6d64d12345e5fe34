/*
 * Navigation entry keyed "MediaButtonSetup" that opens PlayerFragment and passes false to
 * NavigationEntry. The parcel carries only one int, which MediaButtonSetupCreator reads and
 * discards before it makes a fresh screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.mediabutton.PlayerFragment;
import app.ui.base.BaseFragment;

public final class MediaButtonSetupScreen extends NavigationEntry {

  public static final Parcelable.Creator<MediaButtonSetupScreen> CREATOR = new MediaButtonSetupCreator();

  public final String screenName;

  public MediaButtonSetupScreen() {
    super(false);
    this.screenName = "MediaButtonSetup";
  }

  @Override
  public BaseFragment createFragment() {
    return new PlayerFragment();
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

  public static final class MediaButtonSetupCreator implements Parcelable.Creator<MediaButtonSetupScreen> {

    @Override
    public MediaButtonSetupScreen createFromParcel(Parcel parcel) {
      // Reads back the lone int from writeToParcel so the parcel stays aligned; its value is
      // unused.
      parcel.readInt();
      return new MediaButtonSetupScreen();
    }

    @Override
    public MediaButtonSetupScreen[] newArray(int size) {
      return new MediaButtonSetupScreen[size];
    }
  }
}
