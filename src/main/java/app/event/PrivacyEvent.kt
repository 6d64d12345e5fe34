package app.event

/** Asks for the privacy (ads consent) options to be shown. */
class PrivacyEvent
