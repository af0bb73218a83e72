package com.priletro.fa

import widget.TaskListWidgetUpdater
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/**
 * FA Task List Widget.
 */
class FaTaskList : AppWidgetProvider() {
    /**
     * The system may pass several ids in one call; each widget is redrawn on its own.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            // The updater is called with only the id; which member each widget shows depends on
            // what was saved under that id.
            TaskListWidgetUpdater.updateAppWidget(context, appWidgetManager, appWidgetId)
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
