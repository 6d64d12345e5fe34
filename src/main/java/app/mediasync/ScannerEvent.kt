package app.mediasync

/** A library scan finished (the scanner posts it); MediaStoreSync then sends its next queued scan. */
class ScannerEvent
