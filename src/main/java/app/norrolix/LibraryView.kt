/*
 * Holds one library view entry as a Gson-mapped value of name, view type id and optional extras,
 * with value equality over all three fields.
 */
package app.norrolix

import app.support.KeyUtils
import com.google.gson.annotations.SerializedName

/**
 * A library view entry: its name, view type id and optional extras.
 * Gson also accepts the alternate keys "a", "b" and "c".
 */
class LibraryView(
    @SerializedName(value = "name", alternate = ["a"]) private val name: String,
    @SerializedName(value = "viewTypeId", alternate = ["b"]) private val viewTypeId: Int,
    @SerializedName(value = "extras", alternate = ["c"]) private val extras: String?
) {
    fun getExtras(): String? {
        return this.extras
    }

    fun getName(): String {
        return this.name
    }

    fun getViewTypeId(): Int {
        return this.viewTypeId
    }

    /**
     * Two entries are equal only when name, view type id and extras all match; two null extras
     * count as equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj is LibraryView) {
            if (this.name == obj.name && this.viewTypeId == obj.viewTypeId && this.extras == obj.extras) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Folds the same three fields equals compares, so equal entries hash alike; for example,
        // id 3 with null extras gives (name hash × 31 + 3) × 31 + 0.
        return (this.name.hashCode() * 31 + this.viewTypeId) * 31 + (this.extras?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val sb = StringBuilder("LibraryView(name=")
        sb.append(this.name)
        sb.append(", viewTypeId=")
        sb.append(this.viewTypeId)
        sb.append(", extras=")
        // The closing part, extras followed by ")", is appended by KeyUtils.appendWithSuffix,
        // whose result is returned as the string.
        return KeyUtils.appendWithSuffix(sb, this.extras, ")")
    }
}
