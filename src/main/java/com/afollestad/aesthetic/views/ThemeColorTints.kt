package com.afollestad.aesthetic.views

import app.functions.Aesthetic
import app.palette.model.ThemeColorScheme
import prirelor.gmmp.R

/*
 * The theme's own primary, primary-dark and accent colours, and the tints drawn on them, for the
 * tinted views: a background whose darkness matches the theme's takes the dark tints, any other the
 * light ones (the rule ThemeColorScheme follows for its sections).
 */

val ThemeColorScheme.colorPrimary: Int get() = Aesthetic.get().attrColor(R.attr.colorPrimary)
val ThemeColorScheme.colorPrimaryDark: Int get() = Aesthetic.get().attrColor(R.attr.colorPrimaryDark)
val ThemeColorScheme.colorAccent: Int get() = Aesthetic.get().attrColor(R.attr.colorAccent)

private fun ThemeColorScheme.tintOn(background: Int, alt: Boolean): Int =
    if (matchesDark(background)) (if (alt) tintDarkAlt else tintDark) else (if (alt) tintLightAlt else tintLight)

val ThemeColorScheme.tintOnPrimary: Int get() = tintOn(colorPrimary, false)
val ThemeColorScheme.tintOnPrimaryAlt: Int get() = tintOn(colorPrimary, true)
val ThemeColorScheme.tintOnPrimaryDark: Int get() = tintOn(colorPrimaryDark, false)
val ThemeColorScheme.tintOnPrimaryDarkAlt: Int get() = tintOn(colorPrimaryDark, true)
val ThemeColorScheme.tintOnAccent: Int get() = tintOn(colorAccent, false)
val ThemeColorScheme.tintOnAccentAlt: Int get() = tintOn(colorAccent, true)
