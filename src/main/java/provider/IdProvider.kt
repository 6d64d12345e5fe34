package provider

/**
 * Exposes one long identifier through getId.
 */
interface IdProvider {
    val id: Long
}
