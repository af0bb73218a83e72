package app.model

/**
 * fromValue reads these names in any case; Kotlin's uppercase() does not depend on the device
 * locale.
 */
enum class TaskStatus {
    NORMAL,
    PENDING,
    SUCCESS;

    companion object {
        /** Reads the lowercase name that TaskHomeWidgetItem.toJson writes; throws on any other. */
        fun fromValue(value: String): TaskStatus = valueOf(value.uppercase())
    }
}
