/*
 * Navigation entry keyed "MetadataCreator" that opens MetadataCreatorFragment, passing illegalVars
 * and filename through its arguments along with scrollable set to false. The parcel stores the
 * array and then the filename, and MetadataCreatorCreator reads them in that order and calls the
 * constructor, which rebuilds the bundle.
 */
package app.nav.screens;

import android.os.BaseBundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.metadata2.MetadataCreatorFragment;
import app.ui.base.BaseFragment;

public final class MetadataCreatorScreen extends NavigationEntry {

  public static final Parcelable.Creator<MetadataCreatorScreen> CREATOR = new MetadataCreatorCreator();

  public final String[] illegalVars;
  public final String filename;
  public final String screenName;

  public MetadataCreatorScreen(String[] illegalVars, String filename) {
    super(true);
    this.illegalVars = illegalVars;
    this.filename = filename;
    this.screenName = "MetadataCreator";

    BaseBundle bundle = this.arguments;
    // scrollable is fixed to false for every instance, not taken from a parameter.
    bundle.putBoolean("scrollable", false);
    bundle.putStringArray("metadataSelect_illegalVars", illegalVars);
    bundle.putString("metadataSelect_filename", filename);
  }

  @Override
  public BaseFragment createFragment() {
    return new MetadataCreatorFragment();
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
    parcel.writeStringArray(this.illegalVars);
    parcel.writeString(this.filename);
  }

  public static final class MetadataCreatorCreator implements Parcelable.Creator<MetadataCreatorScreen> {

    @Override
    public MetadataCreatorScreen createFromParcel(Parcel parcel) {
      // Java evaluates arguments left to right, so the array is read before the string, matching
      // writeToParcel.
      return new MetadataCreatorScreen(parcel.createStringArray(), parcel.readString());
    }

    @Override
    public MetadataCreatorScreen[] newArray(int size) {
      return new MetadataCreatorScreen[size];
    }
  }
}
