/*
 * Holds one task-list widget's member id, which may be null, and its switch-mode flag.
 */
package app.widget.config

class WidgetConfig(private val memberId: String?, private val openInSwitchMode: Boolean) {
    fun memberId(): String? = memberId

    fun openInSwitchMode(): Boolean = openInSwitchMode
}
