package app.compat;

import android.graphics.ImageDecoder;

public final class AllocatorCompat {
    /** Decodes into ordinary (software) memory, so the bitmap can be read and changed. */
    public static void useSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
