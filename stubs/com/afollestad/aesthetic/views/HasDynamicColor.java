// Stand-in for the Aesthetic library (not served): a view that takes its colour from a named theme colour.
package com.afollestad.aesthetic.views;

public interface HasDynamicColor {
    /** @param colorName a theme colour name such as "!mainColorAccent" */
    void setDynamicColor(String colorName);
}
