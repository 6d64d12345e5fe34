/*
 * Action identified by an integer command id. execute posts that id through
 * GenericEvent.postAction, and the label comes from the key code that MediaHelpers derives from
 * the id. Equality and hashing use the id alone.
 */
package app.action;

import app.dispatch3.MediaHelpers;
import app.event.GenericEvent;
import app.menu2.SelectionSource;
import prirelor.gmmp.R;

public final class ThemeAction implements MediaAction, SelectionSource {
    public final int styleId;
    public final int themeRes;

    public ThemeAction(int styleId) {
        this.styleId = styleId;
        int keyCode = MediaHelpers.getKeyFromCommand(styleId);
        int themeRes;
        switch (keyCode) {
            case 5:
                themeRes = R.string.toggle_shuffle;
                break;
            case 6:
                themeRes = R.string.toggle_repeat;
                break;
            // Any key code other than 5 or 6 leaves the label resource at 0, which
            // getSelectedIndex then returns.
            default:
                themeRes = 0;
                break;
        }
        this.themeRes = themeRes;
    }

    @Override
    public final void execute() {
        GenericEvent.postAction(this.styleId);
    }

    @Override
    public final boolean equals(Object obj) {
        ThemeAction that;
        if (obj instanceof ThemeAction) {
            that = (ThemeAction) obj;
        } else  {
            that = null;
        }
        // Two actions match when both are ThemeAction with the same styleId; null or any other
        // type gives false.
        if (that != null && that.styleId == this.styleId) {
            return true;
        } 
        return false;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, since equal actions share a styleId.
        return this.styleId;
    }

    @Override
    public final int getSelectedIndex() {
        return this.themeRes;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
