/*
 * Captures the ListItem list type so Gson can parse stored metadata.
 */
package app.metadata;

import app.widgets.ListItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class MetadataStoreListType extends TypeToken<List<? extends ListItem>> {
}
