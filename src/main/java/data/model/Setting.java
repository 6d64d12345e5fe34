/*
 * Key-value pair with a fixed key, a mutable value and a rank that starts at 0.
 */
package data.model;

public final class Setting {

    public final String key;

    public int rank;

    public String value;

    public Setting(String str, String str2) {
        this.key = str;
        this.value = str2;
    }
}
