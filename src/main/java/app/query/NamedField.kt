/*
 * Anything with a column name; Java code reads and overrides fname as getFname().
 */
package app.query

interface NamedField {
    val fname: String
}
