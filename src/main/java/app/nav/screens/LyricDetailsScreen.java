/*
 * Navigation entry keyed "LyricDetails" that opens PreferencesFragment and passes true to
 * NavigationEntry. It parcels one int with no content, which LyricDetailsCreator reads before
 * returning a new screen.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.base.BaseFragment;
import app.ui.preferences.PreferencesFragment;

public final class LyricDetailsScreen extends NavigationEntry {

  public static final Parcelable.Creator<LyricDetailsScreen> CREATOR = new LyricDetailsCreator();

  public final String screenName;

  public LyricDetailsScreen() {
    super(true);
    this.screenName = "LyricDetails";
  }

  @Override
  public BaseFragment createFragment() {
    return new PreferencesFragment();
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

  public static final class LyricDetailsCreator implements Parcelable.Creator<LyricDetailsScreen> {

    @Override
    public LyricDetailsScreen createFromParcel(Parcel parcel) {
      // The read keeps the parcel position in step with writeToParcel; nothing is restored from
      // it.
      parcel.readInt();
      return new LyricDetailsScreen();
    }

    @Override
    public LyricDetailsScreen[] newArray(int size) {
      return new LyricDetailsScreen[size];
    }
  }
}
