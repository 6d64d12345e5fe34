package app.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.database.DatabaseBuilder;

import java.util.WeakHashMap;

public final class ViewHelper {
    public static final void setupWindowInsets(ViewGroup viewGroup) {
        DatabaseBuilder databaseBuilder = new DatabaseBuilder();
        WeakHashMap<View, V.Z_2> weakHashMap = V.S_2.a;
        V.S_2.d_2.m(viewGroup, databaseBuilder);
    }

    public static final View inflateLayout(ViewGroup viewGroup, int layoutId, boolean attachToRoot) {
        // Passing the parent supplies its layout params even when attachToRoot is false.
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, attachToRoot);
    }
}
