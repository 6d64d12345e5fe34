// Stand-in for the Aesthetic library (not served): gives each attached child that is a HasDynamicColor the named colour.
package com.afollestad.aesthetic.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HasDynamicColorAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    private final String colorName;

    public HasDynamicColorAttachListener(String colorName) {
        this.colorName = colorName;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (view instanceof HasDynamicColor) {
            ((HasDynamicColor) view).setDynamicColor(colorName);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
