/*
 * Holds an achievement's identifier and title as an immutable value with data-class equality.
 */
package app.model

data class Achievement(
    val id: String,
    val title: String
)
