/*
 * Captures the category list type for Gson, since generic types are erased.
 */
package app.metadata;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class MetadataListType extends TypeToken<List<? extends MetadataSelectCategory>> {
}
