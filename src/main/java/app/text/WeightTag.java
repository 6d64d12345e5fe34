/*
 * Holds one shared instance and a pattern for tags such as "<weight = 700 >". Group 1 captures
 * "700" without the surrounding spaces, and the log tag comes from the LogTagged defaults.
 */
package app.text;

import app.helpers.LogTagged;

import java.util.regex.Pattern;

public final class WeightTag implements LogTagged {

    public static final WeightTag INSTANCE = new WeightTag();
    public static final Pattern WEIGHT_PATTERN = Pattern.compile("<weight\\s*=\\s*(.+?)\\s*>");

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }
}
