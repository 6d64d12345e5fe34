// Stand-in for the Aesthetic library (not served): a plain LinearLayout.
package com.afollestad.aesthetic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AestheticLinearLayout extends LinearLayout {
    public AestheticLinearLayout(Context context) {
        this(context, null);
    }

    public AestheticLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
