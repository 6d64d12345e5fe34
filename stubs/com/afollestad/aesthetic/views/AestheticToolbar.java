// Stand-in for the Aesthetic library (not served): a Toolbar told when its menu was rebuilt.
package com.afollestad.aesthetic.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class AestheticToolbar extends Toolbar {
    public AestheticToolbar(Context context) {
        this(context, null);
    }

    public AestheticToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called after the menu items were cleared and added again; redraws the toolbar. */
    public void onMenuUpdated() {
        invalidate();
    }
}
