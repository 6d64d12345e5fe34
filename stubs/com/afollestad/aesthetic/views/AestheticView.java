// Stand-in for the Aesthetic library (not served): a plain View.
package com.afollestad.aesthetic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AestheticView extends View {
    public AestheticView(Context context) {
        this(context, null);
    }

    public AestheticView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
