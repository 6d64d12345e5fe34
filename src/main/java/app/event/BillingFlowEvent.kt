/*
 * Pairs a product id with a plan id; equality compares both strings.
 */
package app.event

data class BillingFlowEvent(val productId: String, val planId: String)
