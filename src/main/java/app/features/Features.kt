package app.features

/** A platform feature that is checked for by name. */
interface Feature {
    fun featureName(): String
    fun isSupported(): Boolean
}

/** The features that can be checked for; a name outside the set is an error. */
object FeatureSet {
    /** One group of features. */
    class Entry(val name: String)

    @JvmField
    val features: MutableSet<Feature> = LinkedHashSet()
}

object FeatureConstants {
    @JvmField
    val DEFAULT: FeatureSet.Entry = FeatureSet.Entry("default")
}
