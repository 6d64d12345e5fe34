/*
 * Navigation entry that opens FolderSelectFragment, handing it a title, a preference key and
 * default folders through the arguments bundle. The same three values go into a Parcel, and
 * FolderSelectCreator reads them back in order and calls the constructor, so a restored screen
 * refills its bundle.
 */
package app.nav.screens;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.storage2.FolderSelectFragment;
import app.ui.base.BaseFragment;

import java.util.ArrayList;

public final class FolderSelectScreen extends NavigationEntry {

  public static final Parcelable.Creator<FolderSelectScreen> CREATOR = new FolderSelectCreator();

  public final ArrayList<String> defaultFolders;
  public final String prefKey;
  public final String screenName;
  public final String title;

  public FolderSelectScreen(String title, String prefKey, ArrayList<String> defaultFolders) {
    super(false);
    this.title = title;
    this.prefKey = prefKey;
    this.defaultFolders = defaultFolders;
    this.screenName = "FolderSelect";

    // These fixed key strings have to match the keys used by any code that reads the arguments.
    Bundle bundle = this.arguments;
    bundle.putString("folderSelect_prefKey", prefKey);
    bundle.putStringArrayList("folderSelect_prefDefaults", defaultFolders);
    bundle.putString("folderSelect_title", title);
  }

  @Override
  public BaseFragment createFragment() {
    return new FolderSelectFragment();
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
    // The write order of title, prefKey and then the folder list must match the reads in
    // createFromParcel.
    parcel.writeString(this.title);
    parcel.writeString(this.prefKey);
    parcel.writeStringList(this.defaultFolders);
  }

  public static final class FolderSelectCreator implements Parcelable.Creator<FolderSelectScreen> {

    @Override
    public FolderSelectScreen createFromParcel(Parcel parcel) {
      String readString = parcel.readString();
      String readString2 = parcel.readString();
      // A null list written by writeToParcel comes back as null here and is stored in the bundle
      // as such.
      ArrayList<String> createStringArrayList = parcel.createStringArrayList();
      return new FolderSelectScreen(readString, readString2, createStringArrayList);
    }

    @Override
    public FolderSelectScreen[] newArray(int size) {
      return new FolderSelectScreen[size];
    }
  }
}
