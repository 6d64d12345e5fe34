/*
 * Navigation entry keyed "NowPlaying" that creates a NowPlayingFragment and passes false to the
 * base constructor. It reports itself reusable through the constant expandable field. It holds no
 * per-instance data, so it parcels as one int 1 that the creator reads and drops.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.nowplaying.NowPlayingFragment;
import app.ui.base.BaseFragment;

public final class NowPlayingPage extends NavigationEntry
{
    public final String name = "NowPlaying";
    public final boolean expandable = true;
    public static final Parcelable.Creator<NowPlayingPage> CREATOR = new ParcelCreator();

    public NowPlayingPage()
    {
        super(false);
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public boolean isReusable()
    {
        // Always true, since expandable is final and initialised to true.
        return expandable;
    }

    @Override
    public BaseFragment createFragment()
    {
        return new NowPlayingFragment();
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

    public static final class ParcelCreator implements Parcelable.Creator<NowPlayingPage>
    {
        @Override
        public NowPlayingPage createFromParcel(Parcel source)
        {
            // Discards the int from writeToParcel so the Parcel stays in step.
            source.readInt();
            return new NowPlayingPage();
        }

        @Override
        public NowPlayingPage[] newArray(int size)
        {
            return new NowPlayingPage[size];
        }
    }
}
