/*
 * Switches an ImageDecoder to the hardware allocator, so decoded bitmaps live in graphics memory.
 */
package app.compat2;

import android.graphics.ImageDecoder;

public final class ImageDecoderHelper {
    public static void useHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }
}
