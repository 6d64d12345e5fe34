/*
 * Groups fixed int values into named public arrays that hold no other state; each array lists its
 * values in ascending order, and some values appear in more than one array.
 */
package ui.attrs;

public final class AttrIds {

    public static final int[] TINT_ATTRS = {
        16843173,
        16843551,
        16844359,
        2130968631,
        2130969330,
    };

    public static final int[] CORNER_ATTRS = {
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
    };

    public static final int[] ELEVATION_ATTRS = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969199,
        2130969209,
        2130969210,
        2130969211,
        2130970076,
    };

    /**
     * Takes two values from CORNER_ATTRS and one from ELEVATION_ATTRS.
     */
    public static final int[] CORNER_SUBSET_ATTRS = {
        2130969207,
        2130969208,
        2130969210,
    };

    public static final int[] TEXT_ATTRS = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051,
    };

    /**
     * Its first value, 16843173, is also the first entry of TINT_ATTRS.
     */
    public static final int[] BACKGROUND_ATTRS = {
        16843173,
        16844052,
    };
}
