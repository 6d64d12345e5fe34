/*
 * Value class describing one widget button by five ints, with value-based equality and a label
 * looked up from its control event. equals, hashCode and toString all use the same five fields, so
 * instances behave consistently as map keys or in sets.
 */
package app.widget;

import android.content.res.Resources;

import core.AppContext;
import prirelor.gmmp.R;

public final class WidgetButtonInfo {
    public final int controlEvent;
    public final int id;
    public final int iconId;
    public final int tint;
    public final int visibility;

    public WidgetButtonInfo(int id, int iconId, int controlEvent, int tint, int visibility) {
        this.id = id;
        this.iconId = iconId;
        this.controlEvent = controlEvent;
        this.tint = tint;
        this.visibility = visibility;
    }

    @Override
    public final int hashCode() {
        // The fields are folded with multiplier 31 in the order id, iconId, controlEvent, tint,
        // visibility, so the values 1, 2, 3, 4, 5 give 986115. Overflow wraps silently, which
        // still keeps the result consistent with equals.
        return (((this.id * 31 + this.iconId) * 31 + this.controlEvent) * 31 + this.tint) * 31 + this.visibility;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof WidgetButtonInfo) {
                WidgetButtonInfo o = (WidgetButtonInfo) other;
                if (this.id == o.id) {
                    if (this.iconId == o.iconId) {
                        if (this.controlEvent == o.controlEvent) {
                            if (this.tint == o.tint) {
                                if (this.visibility == o.visibility) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
    }

    @Override
    public final String toString() {
        return "WidgetButtonInfo(id=" + this.id + ", iconId=" + this.iconId + ", controlEvent=" + this.controlEvent + ", tint=" + this.tint + ", visibility=" + this.visibility + ')';
    }

    public final String getLabel() {
        int pId;
        // Event 3 and any unlisted event both yield the play/pause label.
        switch (this.controlEvent) {
            case 3:
            default:
                pId = R.string.play_pause;
                break;
            case 4:
                pId = R.string.skip_forward;
                break;
            case 5:
                pId = R.string.skip_back;
                break;
            case 200:
                pId = R.string.toggle_shuffle;
                break;
            case 201:
                pId = R.string.toggle_repeat;
                break;
        }

        Resources rs = AppContext.resources;
        // An empty string is returned when no resources are available, and on success the string
        // is fetched twice.
        return rs != null && rs.getString(pId) != null ? rs.getString(pId) : "";
    }
}
