// Stand-in for the Aesthetic library (not served): a SubtitleCollapsingToolbarLayout whose expanded title colour can be fixed.
package com.afollestad.aesthetic.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;

public class AestheticSubtitleCollapsingToolbarLayout extends SubtitleCollapsingToolbarLayout {
    public AestheticSubtitleCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public AestheticSubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the expanded title colour (an ARGB int, -1 for white). */
    public void setOverrideExpandedColor(int color) {
        setExpandedTitleColor(color);
    }
}
