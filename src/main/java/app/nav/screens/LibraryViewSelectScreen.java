/*
 * Navigation entry keyed "LibraryViewSelect" that opens MetadataEditorFragment, with viewKey
 * stored under "viewSelectKey" in its arguments. Only viewKey is parcelled, and the creator passes
 * it back to the constructor, which refills the bundle.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.tracklist.MetadataEditorFragment;
import app.ui.base.BaseFragment;

public final class LibraryViewSelectScreen extends NavigationEntry {

  public static final Parcelable.Creator<LibraryViewSelectScreen> CREATOR = new LibraryViewSelectCreator();

  public final String viewKey;
  public final String screenName;

  public LibraryViewSelectScreen(String viewKey) {
    super(false);
    this.viewKey = viewKey;
    this.screenName = "LibraryViewSelect";

    this.arguments.putString("viewSelectKey", viewKey);
  }

  @Override
  public BaseFragment createFragment() {
    return new MetadataEditorFragment();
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
    // This single string is the only thing createFromParcel reads, so both sides stay in step.
    parcel.writeString(this.viewKey);
  }

  public static final class LibraryViewSelectCreator implements Parcelable.Creator<LibraryViewSelectScreen> {

    @Override
    public LibraryViewSelectScreen createFromParcel(Parcel parcel) {
      // Going through the constructor puts viewKey back into the arguments, not only into the
      // field.
      return new LibraryViewSelectScreen(parcel.readString());
    }

    @Override
    public LibraryViewSelectScreen[] newArray(int size) {
      return new LibraryViewSelectScreen[size];
    }
  }
}
