/*
 * Holds ten int resource ids in a fixed order, assigned once in the static initializer and exposed
 * as a public array.
 */
package ui.theme;

/*
 * Theme attribute resource ids.
 */
public final class ThemeAttrs {
    public static final int[] themeAttrs;

    static {
        themeAttrs = new int[]{
                2130969047,
                2130969048,
                2130969049,
                2130969050,
                2130969051,
                2130969052,
                2130969053,
                2130969054,
                2130969055,
                2130969056
        };
    }
}
