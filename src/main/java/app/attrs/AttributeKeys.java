/*
 * Both lookups pass straight through to ThemeAttributes, so the key names built here always match
 * those ThemeAttributes builds for the same aesthetic and attribute.
 */
package app.attrs;

import app.functions.Aesthetic;
import attributes.ThemeAttributes;

/** The theme store's keys of attribute overrides (see ThemeAttributes). */
public final class AttributeKeys {
    private AttributeKeys() {
    }

    public static String getAttributeName(Aesthetic aesthetic, int attribute) {
        return ThemeAttributes.getAttributeName(aesthetic, attribute);
    }

    public static String getStatusBarColorName(Aesthetic aesthetic) {
        return ThemeAttributes.getStatusBarColorName(aesthetic);
    }
}
