/*
 * Holds one media button's persisted settings and turns them into a MediaButtonDefinition for
 * display. Gson maps each field from either its long name or its single-letter alternate. Value
 * equality and hashing cover all five fields, and hide is the only mutator, so hiding a button
 * changes both. createButton falls back to the shared DEFAULT settings whenever building the
 * definition throws.
 */
package app.media.controls;

import app.compat.MiscUtilsKt;

import app.text.NameUtils;

import app.format.StringFormat;

import changelog.ChangeLogUtils;

import app.dispatch3.MediaHelpers;

import app.player3.ContextProvider;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

public final class MediaButtonPreference {
    /**
     * Gson writes the value name and also accepts the alternate name when reading, so data stored
     * under either key loads.
     */
    @SerializedName(alternate = "a", value = "size")
    private final int size;

    @SerializedName(alternate = "e", value = "visibility")
    private int visibility;

    @SerializedName(alternate = "b", value = "pressActionId")
    private final int pressActionId;

    @SerializedName(alternate = "c", value = "longPressActionId")
    private final int longPressActionId;

    @SerializedName(alternate = "d", value = "tintedState")
    private final int tintedState;

    public MediaButtonPreference(int size, int pressActionId, int longPressActionId, int visibility) {
        this.size = size;
        this.pressActionId = pressActionId;
        this.longPressActionId = longPressActionId;
        // This constructor always sets tintedState to 1.
        this.tintedState = 1;
        this.visibility = visibility;
    }

    public final int getSize() {
        return this.size;
    }

    public final int getVisibility() {
        return this.visibility;
    }

    public final int getLongPressActionId() {
        return this.longPressActionId;
    }

    public final int getPressActionId() {
        return this.pressActionId;
    }

    /**
     * Fallback with size 1, press and long-press ids -1 and visibility 8; createButton reuses it
     * when building fails.
     */
    public static final MediaButtonPreference DEFAULT = new MediaButtonPreference(1, -1, -1, 8);

    /**
     * Changes the equals and hashCode results, so don't hide an instance while it is a key in a
     * hash-based collection.
     */
    public final void hide() {
        visibility = 4;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof MediaButtonPreference)) {
            return false;
        } else {
            MediaButtonPreference persistentButtonConfig = (MediaButtonPreference) object;
            return size == persistentButtonConfig.size
                    && pressActionId == persistentButtonConfig.pressActionId
                    && longPressActionId == persistentButtonConfig.longPressActionId
                    && tintedState == persistentButtonConfig.tintedState
                    && visibility == persistentButtonConfig.visibility;
        }
    }

    /**
     * In the fallback form each stored field moves along one slot: size supplies the icon, label
     * and press transformation, and pressActionId the long-press one. longPressActionId and
     * tintedState then fill the argument positions that carry tintedState and visibility in the
     * first form.
     */
    public final MediaButtonDefinition createButton(Context context, int id, ContextProvider queue) {
        try {
            // Sizes outside 0..3 are read as a press action id and the button falls back to size 1.
            return size >= 0 && size < 4
                    ? new MediaButtonDefinition(id, ChangeLogUtils.getIconResourceId(
                    pressActionId), MediaHelpers.getCommandLabel(pressActionId),
                    size, MiscUtilsKt.createImageTransformation(
                    context, pressActionId, queue),
                    MiscUtilsKt.createImageTransformation(
                            context, longPressActionId, queue),
                    tintedState, visibility)
                    : new MediaButtonDefinition(id, ChangeLogUtils.getIconResourceId(
                    size), MediaHelpers.getCommandLabel(size), 1,
                    MiscUtilsKt.createImageTransformation(context, size, queue),
                    MiscUtilsKt.createImageTransformation(
                            context, pressActionId, queue), longPressActionId,
                    tintedState);
        } catch (Exception exception) {
            // Any exception rebuilds the button from DEFAULT's settings under the same id and
            // provider.
            return DEFAULT.createButton(context, id, queue);
        }
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over all five fields; DEFAULT hashes to
        // (((1*31-1)*31-1)*31+1)*31+8 = 892808.
        return (((size * 31 + pressActionId) * 31 + longPressActionId) * 31 + tintedState) * 31 + visibility;
    }

    @Override
    public final String toString() {
        int size = this.size;
        int pressActionId = this.pressActionId;
        int longPressActionId = this.longPressActionId;
        int tintedState = this.tintedState;
        // The builder gathers the first four fields, and StringFormat.finish receives visibility
        // and the closing parenthesis.
        return StringFormat.finish(visibility, ")",
                NameUtils.builderOf("MediaButtonPreference(size=", size, ", pressActionId=", pressActionId, ", longPressActionId=")
                        .append(longPressActionId)
                        .append(", tintedState=").append(tintedState).append(", visibility="));
    }
}
