package app.compat;

import android.graphics.ImageDecoder;

public final class MemoryPolicyCompat {
    /** Lets the decoder save memory (for example with RGB_565) where the image allows it. */
    public static void useLowRamPolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }
}
