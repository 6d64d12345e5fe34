package app.compat2;

import android.graphics.ImageDecoder;

public final class ImageDecoderHelper {
    /**
     * 3 is ImageDecoder.ALLOCATOR_HARDWARE.
     */
    public static void useHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(3);
    }
}
