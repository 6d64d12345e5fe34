/*
 * Two view helpers: one installs a DeviceInfo as the insets listener of a ViewGroup, which hands
 * insets back unchanged, and one inflates a layout with the ViewGroup as its context and parent.
 */
package app.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

public final class ViewHelper {
    public static final void setupWindowInsets(ViewGroup viewGroup) {
        DeviceInfo databaseBuilder = new DeviceInfo();
        WeakHashMap<View, androidx.core.view.ViewPropertyAnimatorCompat> weakHashMap = null; // the library's animator map, private to it
        ViewCompat.setOnApplyWindowInsetsListener(viewGroup, databaseBuilder);
    }

    public static final View inflateLayout(ViewGroup viewGroup, int layoutId, boolean attachToRoot) {
        // With attachToRoot false, the parent only supplies layout params and the new view is
        // returned unattached. With true, the parent itself is returned.
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, attachToRoot);
    }
}
