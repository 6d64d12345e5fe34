package app.features

/** Posted when a feature the now playing buttons offer is switched on or off. */
class FeatureToggleEvent(@JvmField val enabled: Boolean)
