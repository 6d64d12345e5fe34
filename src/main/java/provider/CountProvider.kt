/*
 * Exposes a single read-only integer count to whatever implements it.
 */
package provider

interface CountProvider {
    val count: Int
}
