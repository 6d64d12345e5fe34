/*
 * Makes ImageDecoder abort on incomplete or corrupt data: returning false causes the decode to
 * throw.
 */
package app.compat2;

import android.graphics.ImageDecoder;

public final class PartialImageListener implements ImageDecoder.OnPartialImageListener {
    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException exception) {
        return false;
    }
}
