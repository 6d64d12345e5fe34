/*
 * Immutable value holding seven display settings for playing-info artwork, with equality, hashing
 * and a text form over all seven. One constructor takes every value. The other fills chosen
 * settings from fixed defaults by bit flags, and the no-argument constructor applies every
 * default.
 */
package app.playinginfo;

import app.helpers.TaskHelpers;

public final class PlayingInfoArtStyle {
    public final int backgroundStyle;
    public final float brightness;
    public final int blurDownsample;
    public final int blurRadius;
    public final int coverStyle;
    public final boolean cropToFit;
    public final int gradientStyle;

    public PlayingInfoArtStyle(int coverStyle, int backgroundStyle, float brightness, int blurRadius, int blurDownsample, int gradientStyle, boolean cropToFit) {
        this.coverStyle = coverStyle;
        this.backgroundStyle = backgroundStyle;
        this.brightness = brightness;
        this.blurRadius = blurRadius;
        this.blurDownsample = blurDownsample;
        this.gradientStyle = gradientStyle;
        this.cropToFit = cropToFit;
    }

    // Each set bit in defaults replaces the matching value with its default.
    public PlayingInfoArtStyle(int backgroundStyle, int blurRadius, int blurDownsample, int gradientStyle, float brightness, int defaults) {
        // The bits work as follows: 1 sets coverStyle to 1 (it is 2 otherwise, having no
        // parameter), 2 sets backgroundStyle to 1, 4 sets brightness to 0.6, 8 sets blurRadius to
        // 30, 0x10 sets blurDownsample to 5 and 0x20 sets gradientStyle to 0. cropToFit is false
        // in every case. For defaults 0x0C the result is coverStyle 2, brightness 0.6, blurRadius
        // 30 and the rest as passed.
        this((defaults & 1) != 0 ? 1 : 2, (defaults & 2) != 0 ? 1 : backgroundStyle, (defaults & 4) != 0 ? 0.6f : brightness, (defaults & 8) != 0 ? 30 : blurRadius, (defaults & 0x10) != 0 ? 5 : blurDownsample, (defaults & 0x20) != 0 ? 0 : gradientStyle, false);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PlayingInfoArtStyle) {
                PlayingInfoArtStyle playingInfoArtStyle = (PlayingInfoArtStyle) obj;
                // Float.compare makes a NaN brightness equal to NaN but 0.0f unequal to -0.0f,
                // which matches floatToIntBits in hashCode.
                if (this.coverStyle == playingInfoArtStyle.coverStyle && this.backgroundStyle == playingInfoArtStyle.backgroundStyle && Float.compare(this.brightness, playingInfoArtStyle.brightness) == 0 && this.blurRadius == playingInfoArtStyle.blurRadius && this.blurDownsample == playingInfoArtStyle.blurDownsample && this.gradientStyle == playingInfoArtStyle.gradientStyle && this.cropToFit == playingInfoArtStyle.cropToFit) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor parameter order with multiplier 31, and cropToFit adds
        // 1231 or 1237 as Boolean.hashCode does.
        int hash = (Float.floatToIntBits(this.brightness) + (((this.coverStyle * 31) + this.backgroundStyle) * 31)) * 31;
        int result = ((((((hash + this.blurRadius) * 31) + this.blurDownsample) * 31) + this.gradientStyle) * 31) + (this.cropToFit ? 1231 : 1237);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PlayingInfoArtStyle(coverStyle=");
        sb.append(this.coverStyle);
        sb.append(", backgroundStyle=");
        sb.append(this.backgroundStyle);
        sb.append(", brightness=");
        sb.append(this.brightness);
        sb.append(", blurRadius=");
        sb.append(this.blurRadius);
        sb.append(", blurDownsample=");
        sb.append(this.blurDownsample);
        sb.append(", gradientStyle=");
        sb.append(this.gradientStyle);
        sb.append(", cropToFit=");
        sb.append(this.cropToFit);
        sb.append(")");
        return sb.toString();
    }

    public PlayingInfoArtStyle() {
        // 127 sets all six default bits (0x3F) plus 0x40, which is not read. The result is
        // coverStyle 1, backgroundStyle 1, brightness 0.6, blurRadius 30, blurDownsample 5,
        // gradientStyle 0 and cropToFit false.
        this(0, 0, 0, 0, 0.0f, 127);
    }
}
