/*
 * Holds a task's identifier and title as an immutable value with data-class equality.
 */
package app.model

data class Task(
    val id: String,
    val title: String
)
