/*
 * Writes a color mode value straight into the given Configuration's public colorMode field.
 */
package compat.config;

import android.content.res.Configuration;

public final class ConfigurationCompat {

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
