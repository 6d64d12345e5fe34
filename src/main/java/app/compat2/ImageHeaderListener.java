/*
 * Configures each ImageDecoder once the image header is known, using Glide decode options captured
 * when the listener is built. The listener picks a hardware or software allocator, switches to a
 * low-RAM policy for RGB_565, installs a listener that aborts on partial images, and scales the
 * target size with the downsample strategy. It sets a target color space only when a preferred one
 * was given. Because the option values are read once in the constructor, later changes to the
 * Options object do not reach decoders.
 */
package app.compat2;

import app.compat.AllocatorCompat;
import app.compat.MemoryPolicyCompat;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

/**
 * Image Header Listener
 */
public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {

    public final int targetWidth;
    public final int targetHeight;
    public final boolean allowHardware;
    public final HardwareConfigState strategy = HardwareConfigState.getInstance();
    public final DecodeFormat decodeFormat;
    public final DownsampleStrategy scaleStrategy;
    public final PreferredColorSpace colorSpace;

    public ImageHeaderListener(int targetWidth, int targetHeight, Options options) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;

        decodeFormat = options.get(Downsampler.DECODE_FORMAT);
        scaleStrategy = options.get(DownsampleStrategy.OPTION);
        // A missing ALLOW_HARDWARE_CONFIG value counts as false; the null check avoids unboxing a
        // null Boolean.
        allowHardware = options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null && options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
        colorSpace = options.get(Downsampler.PREFERRED_COLOR_SPACE);
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        if (strategy.isHardwareConfigAllowed(
            targetWidth,
            targetHeight,
            allowHardware,
            false
        )) {
            ImageDecoderHelper.useHardwareAllocator(decoder);
        } else {
            AllocatorCompat.useSoftwareAllocator(decoder);
        }

        // Only PREFER_RGB_565 triggers the low-RAM memory policy; every other format keeps the
        // decoder default.
        if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
            MemoryPolicyCompat.useLowRamPolicy(decoder);
        }

        decoder.setOnPartialImageListener(
            new PartialImageListener()
        );
        Size size = info.getSize();
        int targetWidth = this.targetWidth;
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the image's own width is used in its
        // place; the same holds for height below.
        if (targetWidth == Integer.MIN_VALUE) {
            targetWidth = size.getWidth();
        }

        int targetHeight = this.targetHeight;
        if (targetHeight == Integer.MIN_VALUE) {
            targetHeight = size.getHeight();
        }

        // The strategy returns one factor applied to both sides, which keeps the aspect ratio; for
        // example, a 4000x3000 image with a 1000x1000 target under a center-inside strategy gets
        // 0.25, giving a 1000x750 decode after rounding.
        float centerInside = this.scaleStrategy.getScaleFactor(
            size.getWidth(),
            size.getHeight(),
            targetWidth,
            targetHeight
        );

        int scaleX = Math.round(size.getWidth() * centerInside);
        int scaleY = Math.round(size.getHeight() * centerInside);

        if (android.util.Log.isLoggable(
            "ImageDecoder",
            Log.VERBOSE
        )) {
            size.getWidth();
            size.getHeight();
        }

        decoder.setTargetSize(scaleX, scaleY);

        // With no preferred color space the decoder's own choice stands. On P and later, sRGB is
        // used unless DISPLAY_P3 is preferred and the source reports a wide-gamut space. On O only
        // sRGB is set, and below O nothing is set.
        if (colorSpace != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                var colorSpace = ColorSpace.Named.SRGB;
                if (this.colorSpace == PreferredColorSpace.DISPLAY_P3) {
                    ColorSpace infoColorSpace = info.getColorSpace();
                    if (infoColorSpace != null && infoColorSpace.isWideGamut()) {
                        colorSpace = ColorSpace.Named.DISPLAY_P3;
                    }
                }

                decoder.setTargetColorSpace(
                    ColorSpace.get(colorSpace)
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ColorSpace.Named named = ColorSpace.Named.SRGB;
                decoder.setTargetColorSpace(ColorSpaceHelper.getSrgbColorSpace());
            }
        }
    }
}
