/*
 * Builds the default section layout. sectionSpanMap gives the header block multiplier for each
 * span. defaultLayout uses the grid_columns resource with span 1, whose map entry 0 gives no
 * leading block, or uses 0 columns when AppContext.resources is still null at class load.
 */
package app.grid2;

import android.content.res.Resources;

import java.util.Map;

import core.AppContext;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import prirelor.gmmp.R;

public final class GridConstants {
    public static final Object sectionSpanMap = MapsKt.mapOf(new Pair<>(1, 0), new Pair<>(2, 4), new Pair<>(3, 6), new Pair<>(4, 4));

    public static final AdRecyclerInfo defaultLayout;

    static {
        Resources resources = AppContext.resources;
        int columns = resources != null ? resources.getInteger(R.integer.grid_columns) : 0;
        SpanLayout spanLayout = new SpanLayout(columns, (Map) sectionSpanMap, 1);
        defaultLayout = new AdRecyclerInfo(false, columns, (Map) sectionSpanMap, spanLayout);
    }
}
