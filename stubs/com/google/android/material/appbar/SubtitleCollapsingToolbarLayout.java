// Stand-in for the subtitle collapsing toolbar library (not served): a CollapsingToolbarLayout that also keeps a subtitle.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private CharSequence subtitle;

    public SubtitleCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        setContentDescription(subtitle == null ? getTitle() : getTitle() + " " + subtitle);
    }
}
