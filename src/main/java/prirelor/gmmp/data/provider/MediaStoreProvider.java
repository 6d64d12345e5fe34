package prirelor.gmmp.data.provider;

import android.content.Context;

import prirelor.gmmp.data.query.MediaQuery;

/**
 * The library provider of the older service: the device's media store.
 */
public class MediaStoreProvider extends MediaQuery {
    public MediaStoreProvider(Context context) {
        super(context);
    }
}
