/*
 * Supplies a task-list widget's settings by widget id behind an interface, so callers can be given
 * another source. The default reads the member id and the switch-mode flag saved under the
 * FaTaskListX provider name.
 */
package app.widget.provider

import android.content.Context
import app.repository.WidgetPreferences
import app.widget.config.WidgetConfig

interface DataManagerProvider {
    fun getConfig(context: Context, widgetId: Int): WidgetConfig
}

/** Reads the settings that the task-list configure screen saved for the widget. */
class DefaultDataManagerProvider : DataManagerProvider {
    override fun getConfig(context: Context, widgetId: Int): WidgetConfig {
        return WidgetConfig(
            WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaTaskListX"),
            WidgetPreferences.isOpenInSwitchMode(context, widgetId, "com.priletro.fa.FaTaskListX")
        )
    }
}
