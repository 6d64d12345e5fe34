/*
 * Holds a FieldRule, its rule number and a callback taking both back.
 */
package app.event

import app.smartplaylist.FieldRule

data class ShowSmartRuleDialogEvent(val smartRule: FieldRule, val ruleNumber: Int,
                                    val positiveCallback: (FieldRule, Int) -> Unit): TextHolder()
