/*
 * Builds the view through WidgetViewBuilder and hands it to the AppWidgetManager once per call.
 */
package app.widget.fa

import android.appwidget.AppWidgetManager
import android.content.Context
import app.config.ConfigStore
import app.repository.TaskListXRepository
import app.repository.WidgetPreferences
import app.widget.provider.DefaultDateProvider
import app.widget2.WidgetViewBuilder

/**
 * Draws the task-list widget: the saved member's tasks of today from taskListXData, or a message
 * for the first of token, account, member and today's list that is missing.
 */
object AppWidgetUpdater {
    @JvmStatic
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int) {
        val builder = WidgetViewBuilder(context, widgetId)
        // The member is saved per widget id under the task-list provider's class name, the same
        // key that DefaultDataManagerProvider reads.
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaTaskListX")
        // The checks run in this order, so the first missing item decides the message. With no
        // token, for example, a missing account or member is never reported.
        val message = when {
            ConfigStore.getAccountToken(context) == null -> StringIds.noToken
            ConfigStore.getAccountId(context) == null -> StringIds.noAccountId
            memberId == null -> StringIds.noMember
            else -> null
        }
        if (message != null) {
            appWidgetManager.updateAppWidget(widgetId, builder.buildMessageView(context.getString(message)))
            return
        }
        // memberId is non-null here, since a null member returned above. The member is recorded
        // under the task-list history key each time the widget is drawn.
        WidgetPreferences.recordMember(context, "FaMemberConfigTaskListX", memberId!!)

        // The date code is today's yyyy-MM-dd. A null result means no record exists for this
        // member and date, and the widget shows the no-task message instead of a list.
        val dailyTasks = TaskListXRepository.findTask(context, memberId, DefaultDateProvider().today())
        val views = if (dailyTasks != null) {
            builder.buildListView(dailyTasks)
        } else {
            builder.buildMessageView(context.getString(StringIds.noTask))
        }
        appWidgetManager.updateAppWidget(widgetId, views)
    }
}
