/*
 * Pairs a gift's identifier with its title in an immutable value with data-class equality.
 */
package app.model

data class Gift(
    val id: String,
    val title: String
)
