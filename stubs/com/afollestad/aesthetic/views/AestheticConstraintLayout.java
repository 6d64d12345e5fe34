// Stand-in for the Aesthetic library (not served): a plain ConstraintLayout.
package com.afollestad.aesthetic.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AestheticConstraintLayout extends ConstraintLayout {
    public AestheticConstraintLayout(Context context) {
        this(context, null);
    }

    public AestheticConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
