/*
 * Value type with seven final fields describing display options: metadata rows, media buttons for
 * portrait and landscape, a split-view flag, a background style, a view style and a detail-art
 * flag. equals, hashCode and toString all cover exactly these seven fields, so two profiles with
 * equal lists and matching flags compare equal and hash alike.
 */
package app.display;

import app.media.controls.MediaButtonPreference;

import app.helpers.TaskHelpers;

import app.widgets.ListItem;

import java.util.List;

public final class DisplayProfile {
    public final List<ListItem> npMetadataModels;
    public final List<MediaButtonPreference> npMediaButtonsPort;
    public final List<MediaButtonPreference> npMediaButtonsLand;
    public final boolean npConfigSplitView;
    public final int npBackgroundStyle;
    public final int viewStyle;
    public final boolean showDetailArt;

    public DisplayProfile(List<ListItem> npMetadataModels, List<MediaButtonPreference> npMediaButtonsPort,
            List<MediaButtonPreference> npMediaButtonsLand, boolean npConfigSplitView, int npBackgroundStyle,
            int viewStyle, boolean showDetailArt) {
        this.npMetadataModels = npMetadataModels;
        this.npMediaButtonsPort = npMediaButtonsPort;
        this.npMediaButtonsLand = npMediaButtonsLand;
        this.npConfigSplitView = npConfigSplitView;
        this.npBackgroundStyle = npBackgroundStyle;
        this.viewStyle = viewStyle;
        this.showDetailArt = showDetailArt;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DisplayProfile)) {
            return false;
        }
        DisplayProfile other = (DisplayProfile) o;
        // Lists are compared with List.equals, element by element in order. All three lists must
        // be non-null, because equals and hashCode call them directly.
        return npMetadataModels.equals(other.npMetadataModels) && npMediaButtonsPort.equals(other.npMediaButtonsPort)
                && npMediaButtonsLand.equals(other.npMediaButtonsLand) && npConfigSplitView == other.npConfigSplitView
                && npBackgroundStyle == other.npBackgroundStyle && viewStyle == other.viewStyle
                && showDetailArt == other.showDetailArt;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 before adding the next field, and booleans add 1231 or 1237
        // as Boolean.hashCode does; it uses the same fields as equals, so equal profiles get equal
        // hashes.
        int result = npMetadataModels.hashCode() * 31;
        result = (npMediaButtonsPort.hashCode() + result) * 31;
        return ((((npMediaButtonsLand.hashCode() + result) * 31 + (npConfigSplitView ? 1231 : 1237)) * 31
                + npBackgroundStyle) * 31 + viewStyle) * 31 + (showDetailArt ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // Produces text such as DisplayProfile(npMetadataModels=[...], ..., showDetailArt=true),
        // handing the last value and the closing parenthesis to TaskHelpers.appendAndClose.
        return TaskHelpers.appendAndClose(new StringBuilder("DisplayProfile(npMetadataModels=").append(npMetadataModels)
                .append(", npMediaButtonsPort=").append(npMediaButtonsPort).append(", npMediaButtonsLand=")
                .append(npMediaButtonsLand).append(", npConfigSplitView=").append(npConfigSplitView)
                .append(", npBackgroundStyle=").append(npBackgroundStyle).append(", viewStyle=").append(viewStyle)
                .append(", showDetailArt="), showDetailArt, ")");
    }
}
