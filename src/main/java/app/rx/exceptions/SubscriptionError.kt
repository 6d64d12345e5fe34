package app.rx.exceptions

/** A stream was subscribed to in a way its contract does not allow. */
class SubscriptionError(message: String) : IllegalStateException(message)
