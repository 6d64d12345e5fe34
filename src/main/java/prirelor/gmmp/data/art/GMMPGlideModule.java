package prirelor.gmmp.data.art;

import R1.s_2;

import android.content.Context;

import art.AlbumArtModel;
import art.ArtPath;

import app.artwork.AlbumArtLoader;
import app.artwork.TrackArtLoader;

import b2.a_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public class GMMPGlideModule extends a_2
{
    @Override
    public final void a(Context context, Glide glide, Registry registry)
    {
        TrackArtLoader.TrackArtLoaderFactory factory = new TrackArtLoader.TrackArtLoaderFactory(context);
        s_2 loaderRegistry = registry.a;
        // The factory is added and the registry's other collection cleared while holding the
        // registry's lock, so no thread sees one step without the other.
        synchronized (loaderRegistry) {
            loaderRegistry.a.e(ArtPath.class, factory);
            loaderRegistry.b.a.clear();
        }
        registry.i(AlbumArtModel.class, new AlbumArtLoader.AlbumArtLoaderFactory(context));
    }
}
