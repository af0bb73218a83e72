package app.widget.store

import android.content.Context
import app.model.TaskStatus
import app.repository.TaskListXRepository
import app.repository.WidgetPreferences

/**
 * The optimistic check-in of a task-list widget: the task is marked done (or waiting for approval)
 * in taskListXData before the app confirms it.
 */
class TaskStore(private val context: Context, private val widgetId: Int) {
    /** True when the task was found and the new state saved. */
    fun update(taskId: String, memberId: String, dateCode: String): Boolean {
        // The choice is saved per widget under the task-list provider's name.
        val skipApproval = WidgetPreferences.isSkipApproval(context, widgetId, "com.priletro.fa.FaTaskListX")
        val status = if (skipApproval) TaskStatus.SUCCESS else TaskStatus.PENDING
        // The true flag counts this as one more check-in today. Null, for an unknown member, date
        // or task, gives false.
        return TaskListXRepository.updateTaskStatus(context, memberId, dateCode, taskId, status, true) != null
    }
}
