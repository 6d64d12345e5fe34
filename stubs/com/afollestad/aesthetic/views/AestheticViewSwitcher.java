// Stand-in for the Aesthetic library (not served): a plain ViewSwitcher.
package com.afollestad.aesthetic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

public class AestheticViewSwitcher extends ViewSwitcher {
    public AestheticViewSwitcher(Context context) {
        this(context, null);
    }

    public AestheticViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
