package com.priletro.fa

import app.widget.TaskWidgetActionHandler
import app.widget.fa.AppWidgetUpdater
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent

/**
 * FA Task List Widget.
 */
class FaTaskListX : AppWidgetProvider() {
    /**
     * The system may pass several ids in one call; each widget is redrawn on its own.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each id is drawn on its own; an empty array draws nothing.
        for (appWidgetId in appWidgetIds) {
            // The updater is called with only the id; which member each widget shows depends on
            // what was saved under that id.
            AppWidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Besides the host's broadcasts, takes the taps that WidgetViewBuilder binds to the widget.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Called first so that the host's own broadcasts still reach onUpdate and the other
        // callbacks.
        super.onReceive(context, intent)
        // Any other action stops after the default handling.
        if (intent.action != "ACTION_TASK_CLICK") return
        // Without the extra, the handler gets INVALID_APPWIDGET_ID.
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val handler = TaskWidgetActionHandler(context, widgetId)
        // A missing or unknown clickType does nothing.
        when (intent.getStringExtra("clickType")) {
            "button" -> handler.onButtonIntent(intent)
            "refresh" -> handler.onRefreshClicked()
            "open_in_new" -> handler.onOpenAppClicked()
        }
    }

    override fun onEnabled(context: Context) {
        // Called when the first widget of this type is added
    }

    override fun onDisabled(context: Context) {
        // Called when the last widget of this type is removed
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Called when a widget is removed
    }
}
