package app.event

/** A purchase was made, restored or ended: what the screens show of the purchases is read again. */
class PurchaseUpdatedEvent
