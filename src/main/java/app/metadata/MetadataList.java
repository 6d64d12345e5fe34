/*
 * Loads a raw JSON resource at construction and parses it with Gson into the list of
 * MetadataSelectCategory kept in items.
 */
package app.metadata;

import app.util.AppUtils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.List;

public final class MetadataList {

    @NonNull
    public final List<MetadataSelectCategory> items;

    public MetadataList(@NonNull final Context context, final int rawResource) {
        final String json = AppUtils.readRawResource(rawResource, context);
        items = (List) new Gson().fromJson(json, new MetadataListType().getType());
    }
}
