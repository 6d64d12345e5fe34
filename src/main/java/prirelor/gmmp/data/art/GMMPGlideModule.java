package prirelor.gmmp.data.art;

import android.content.Context;

import art.AlbumArtModel;
import art.TrackArtModel;

import app.artwork.AlbumArtLoader;
import app.artwork.TrackArtLoader;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import java.io.InputStream;

@GlideModule
public class GMMPGlideModule extends AppGlideModule
{
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry)
    {
        TrackArtLoader.TrackArtLoaderFactory factory = new TrackArtLoader.TrackArtLoaderFactory(context);
        // prepend adds the factory and clears the registry's loader cache under its lock, so no
        // thread sees one step without the other.
        registry.prepend(TrackArtModel.class, InputStream.class, factory);
        registry.append(AlbumArtModel.class, InputStream.class, new AlbumArtLoader.AlbumArtLoaderFactory(context));
    }
}
