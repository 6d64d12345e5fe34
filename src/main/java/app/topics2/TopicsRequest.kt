/*
 * Holds topic request settings with defaults and compares them field by field, so equal settings
 * are equal keys.
 */
package app.topics2

class TopicsRequest(val adsSdkName: String = "", val shouldRecordObservation: Boolean = false) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is TopicsRequest && adsSdkName == other.adsSdkName && shouldRecordObservation == other.shouldRecordObservation
    }

    /**
     * The name hash is multiplied by 31 before the flag's hash is added.
     */
    override fun hashCode(): Int = 31 * adsSdkName.hashCode() + shouldRecordObservation.hashCode()
    override fun toString(): String = "GetTopicsRequest: adsSdkName=$adsSdkName, shouldRecordObservation=$shouldRecordObservation"

    companion object
}
