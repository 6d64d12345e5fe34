/*
 * A linear layout that collects label and value rows, each inflated from view_track_info and
 * appended in call order, skipping any row with no value.
 */
package prirelor.gmmp.ui.shared.view;

import prirelor.gmmp.R;

import app.helpers.ViewHelper;
import text.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.afollestad.aesthetic.views.AestheticLinearLayout;

public final class TrackInfoView
        extends AestheticLinearLayout {

    /**
     * s is the label and s1 the value; a null or blank value adds nothing, and the label alone
     * never makes a row.
     */
    public final void addInfoRow(String s, String s1) {
        if (s1 != null) {
            if (!StringUtils.isBlank(s1)) {
                // Inflated with attachToRoot false and then added, so the row gets its layout
                // params from this parent and is added only once.
                View view = ViewHelper.inflateLayout(this,
                        R.layout.view_track_info,
                        false);
                ((TextView) view.findViewById(R.id.line1_text)).setText(s);
                ((TextView) view.findViewById(R.id.line2_text)).setText(s1);
                addView(view);
            }
        }
    }

    /**
     * Only positive numbers make a row. Example: null or 0 is left out, and 3 shows as "3".
     */
    public final void addIntInfoRow(Integer integer, String s) {
        if (integer != null) {
            if (integer.intValue() > 0) {
                addInfoRow(s, integer.toString());
            }
        }
    }


    public TrackInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
