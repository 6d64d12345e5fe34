/*
 * Stateless navigation entry keyed "PlaylistDetails" whose fragment is a PlaylistDetailsFragment.
 * True goes to the base constructor and no arguments are set. Its Parcel form is a single int 1
 * that the creator consumes and ignores.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.playlist.PlaylistDetailsFragment;
import app.ui.base.BaseFragment;

public final class PlaylistDetailsPage extends NavigationEntry
{
    public final String name = "PlaylistDetails";
    public static final Parcelable.Creator<PlaylistDetailsPage> CREATOR = new ParcelCreator();

    public PlaylistDetailsPage()
    {
        super(true);
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment createFragment()
    {
        // Returns a new fragment on each call rather than a shared one.
        return new PlaylistDetailsFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<PlaylistDetailsPage>
    {
        @Override
        public PlaylistDetailsPage createFromParcel(Parcel source)
        {
            // Reads the one int that writeToParcel wrote, keeping later Parcel reads aligned.
            source.readInt();
            return new PlaylistDetailsPage();
        }

        @Override
        public PlaylistDetailsPage[] newArray(int size)
        {
            return new PlaylistDetailsPage[size];
        }
    }
}
