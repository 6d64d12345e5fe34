/*
 * Holds the fixed view-mode numbering used by the pickers. It has ordered lists of the modes each
 * picker variant offers, membership tests for groups of modes, and three switch lookups from a
 * mode to a list-item layout resource. Modes run from 0 to 25, and the lists keep each even mode
 * next to its odd partner, which ViewModeMenuCallback treats as the filtered form. Nothing here
 * holds mutable state. Each lookup falls back to the default layout for any mode it does not name.
 */
package app.preferences;

import java.util.List;

import kotlin.collections.CollectionsKt;
import prirelor.gmmp.R;

/**
 * Static mode lists, mode predicates and per-mode resource ids used by
 * the view-mode pickers.
 */
public final class ViewModeTables {

    /** Every view mode a list can be in (0 to 25): lists give each its metadata lines. */
    public static final List<Integer> all = CollectionsKt.listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25);

    /** The same modes, under the name the album list uses. */
    public static final List<Integer> allModes = all;

    // ─── Option-group definitions ─────────────────────────────────────

    public static final List<Integer> LAYOUT_MODES_A = CollectionsKt.listOf(
            0, 1,
            10, 11,
            18, 19,
            20, 21,
            6, 7,
            14, 15
    );

    /**
     * Compared with A, this list drops 14 and 15 and adds the pairs 4/5, 22/23 and 24/25. The menu
     * gives these three added groups no unsorted variant.
     */
    public static final List<Integer> LAYOUT_MODES_B = CollectionsKt.listOf(
            0, 1,
            10, 11,
            18, 19,
            20, 21,
            4, 5,
            22, 23,
            24, 25,
            6, 7
    );

    /**
     * Holds the same pairs as A, plus 2/3 placed first, in a different order.
     */
    public static final List<Integer> LAYOUT_MODES_C = CollectionsKt.listOf(
            2, 3,
            0, 1,
            18, 19,
            20, 21,
            6, 7,
            10, 11,
            14, 15
    );

    /**
     * Covers every mode from 0 to 21 except 4 and 5, and none of 22 to 25.
     */
    public static final List<Integer> LAYOUT_MODES_D = CollectionsKt.listOf(
            2, 3,
            0, 1,
            18, 19,
            6, 7,
            10, 11,
            20, 21,
            14, 15,
            8, 9,
            16, 17,
            12, 13
    );

    // ─── Mode predicates ──────────────────────────────────────────────

    public static boolean isModeOne(int i) {
        // True for 0, 1, 4, 5, 10 and 11, so it overlaps isModeThree on 4 and 5.
        return i == 0 || i == 1 || i == 4 || i == 5 || i == 10 || i == 11;
    }

    public static boolean isModeTwo(int i) {
        // These are the same four modes the menu reduces to base 2.
        return i == 2 || i == 3 || i == 12 || i == 13;
    }

    public static boolean isModeThree(int i) {
        // These are exactly the modes whose group has no unsorted variant in the menu, so the sort
        // toggle never changes them.
        return i == 4 || i == 5 || i == 22 || i == 23 || i == 24 || i == 25;
    }

    /** List (not grid) layouts: 0-9, 18, 19 and 22-25. */
    public static boolean isListMode(int i) {
        // For 0 to 25 this equals the sort flag the menu derives: false only for 10 to 17, 20 and
        // 21. Negative values and values above 25 are false too.
        return (i >= 0 && i <= 9) || i == 18 || i == 19 || (i >= 22 && i <= 25);
    }

    public static boolean isModeFour(int i) {
        // These are the same four modes the menu reduces to base 8.
        return i == 8 || i == 9 || i == 16 || i == 17;
    }

    // ─── Resource-id accessors ────────────────────────────────────────

    /** Primary resource id for a layout mode; unknown modes use the default one. */
    public static int getPrimaryResId(int mode) {
        // Modes 6, 24 and 25 have no case here and, like out-of-range values, get the default
        // layout.
        switch (mode) {
            case 0: return R.layout.list_item_view_mode_0;
            case 1: return R.layout.list_item_view_mode_1;
            case 2: return R.layout.list_item_view_mode_2;
            case 3: return R.layout.list_item_view_mode_3;
            case 4: return R.layout.list_item_view_mode_4;
            case 5: return R.layout.list_item_view_mode_5;
            case 7: return R.layout.list_item_view_mode_7;
            case 8: return R.layout.list_item_view_mode_8;
            case 9: return R.layout.list_item_view_mode_9;
            case 10: return R.layout.list_item_view_mode_10;
            case 11: return R.layout.list_item_view_mode_11;
            case 12: return R.layout.list_item_view_mode_12;
            case 13: return R.layout.list_item_view_mode_13;
            case 14: return R.layout.list_item_view_mode_14;
            case 15: return R.layout.list_item_view_mode_15;
            case 16: return R.layout.list_item_view_mode_16;
            case 17: return R.layout.list_item_view_mode_17;
            case 18: return R.layout.list_item_view_mode_18;
            case 19: return R.layout.list_item_view_mode_19;
            case 20: return R.layout.list_item_view_mode_20;
            case 21: return R.layout.list_item_view_mode_21;
            case 22: return R.layout.list_item_view_mode_22;
            case 23: return R.layout.list_item_view_mode_23;
            default: return R.layout.list_item_view_mode_default;
        }
    }

    /** Secondary resource id for a layout mode; unknown modes use the default one. */
    public static int getSecondaryResId(int mode) {
        switch (mode) {
            case 0: return R.layout.list_item_view_mode_0;
            case 1: return R.layout.list_item_view_mode_1;
            // Modes 4 and 5 use their b layouts here, while 24 and 25 below reuse the plain 4 and
            // 5 layouts. Modes 2, 3, 6, 8, 9, 12, 13, 16 and 17 fall to the default.
            case 4: return R.layout.list_item_view_mode_4b;
            case 5: return R.layout.list_item_view_mode_5b;
            case 7: return R.layout.list_item_view_mode_7;
            case 10: return R.layout.list_item_view_mode_10;
            case 11: return R.layout.list_item_view_mode_11;
            case 14: return R.layout.list_item_view_mode_14;
            case 15: return R.layout.list_item_view_mode_15;
            case 18: return R.layout.list_item_view_mode_18;
            case 19: return R.layout.list_item_view_mode_19;
            case 20: return R.layout.list_item_view_mode_20;
            case 21: return R.layout.list_item_view_mode_21;
            case 22: return R.layout.list_item_view_mode_22;
            case 23: return R.layout.list_item_view_mode_23;
            case 24: return R.layout.list_item_view_mode_4;
            case 25: return R.layout.list_item_view_mode_5;
            default: return R.layout.list_item_view_mode_default;
        }
    }

    /** Tertiary resource id for a layout mode; unknown modes use the default one. */
    public static int getTertiaryResId(int mode) {
        switch (mode) {
            // Mode 0 maps to the default explicitly, and 1, 10 and 11 reuse the layouts of 7, 14
            // and 15. Modes missing here, such as 2, also get the default.
            case 0: return R.layout.list_item_view_mode_default;
            case 1: return R.layout.list_item_view_mode_7;
            case 4: return R.layout.list_item_view_mode_4;
            case 5: return R.layout.list_item_view_mode_5;
            case 7: return R.layout.list_item_view_mode_7;
            case 10: return R.layout.list_item_view_mode_14;
            case 11: return R.layout.list_item_view_mode_15;
            case 18: return R.layout.list_item_view_mode_18;
            case 19: return R.layout.list_item_view_mode_19;
            case 20: return R.layout.list_item_view_mode_20;
            case 21: return R.layout.list_item_view_mode_21;
            case 22: return R.layout.list_item_view_mode_22;
            case 23: return R.layout.list_item_view_mode_23;
            case 24: return R.layout.list_item_view_mode_4;
            case 25: return R.layout.list_item_view_mode_5;
            default: return R.layout.list_item_view_mode_default;
        }
    }
}
