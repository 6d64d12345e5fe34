/*
 * Preference list adapter that gives the HasDynamicColor views in each new row the accent color
 * key.
 */
package app.settings2;

import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;

import com.afollestad.aesthetic.views.HasDynamicColor;

public final class ThemedPreferenceAdapter extends PreferenceGroupAdapter {

  public static void applyDynamicColor(ViewGroup root) {
    // Walks the view tree depth-first. Nested groups are visited before the group's own
    // HasDynamicColor check, so a group that is itself HasDynamicColor is set after its children.
    for (int index = 0; index < root.getChildCount(); index++) {
      View child = root.getChildAt(index);
      if (child == null) {
        throw new IndexOutOfBoundsException();
      }

      if (child instanceof ViewGroup) {
        applyDynamicColor((ViewGroup) child);
      }

      if (child instanceof HasDynamicColor) {
        ((HasDynamicColor) child).setDynamicColor("!mainColorAccent");
      }
    }
  }

  @Override
  public final PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    PreferenceViewHolder holder = super.onCreateViewHolder(parent, viewType);

    // Only ViewGroup rows are walked; a single-view row keeps its default colors even if it is
    // HasDynamicColor.
    ViewGroup itemView = holder.itemView instanceof ViewGroup
        ? (ViewGroup) holder.itemView
        : null;

    if (itemView != null) {
      applyDynamicColor(itemView);
    }

    return holder;
  }

  public ThemedPreferenceAdapter(PreferenceGroup preferenceGroup) {
    super(preferenceGroup);
  }
}
