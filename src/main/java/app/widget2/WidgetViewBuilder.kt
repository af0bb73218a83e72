/*
 * Builds the RemoteViews for one home-screen widget, identified by appWidgetId: either a message
 * view, or a list view that nests one item view per task. buildListView sets the header texts,
 * attaches refresh, fills the list through fillTaskList and binds the header buttons. For each
 * task, buildTaskView sets the title, count badge, reward text, color tint and status styling, and
 * attaches a click broadcast to FaTaskListX that carries the task's data. Status colors come from
 * StyleSheetRepository.loadStyleSheet, which is called again for every item. Exceptions from
 * parsing or loading colors are caught and logged, so a partly styled view is still returned.
 */
package app.widget2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import app.model.DailyTasks
import app.model.TaskHomeWidgetItem
import app.model.TaskStatus
import app.repository.StyleSheetRepository
import app.refresh.WidgetRefresher
import app.widget.fa.DrawableIds
import app.widget.fa.LayoutIds
import app.widget.fa.ViewIds
import com.priletro.fa.FaTaskListX

/**
 * 使用 RemoteViews 构建 Widget 视图。
 */
class WidgetViewBuilder(
    private val context: Context,
    private val appWidgetId: Int
) {
    /**
     * 给 RemoteViews 应用任务状态的样式（图标、文本颜色等）。
     */
    fun applyStatusStyle(views: RemoteViews, task: TaskHomeWidgetItem) {
        // Any exception, such as a color string that Color.parseColor rejects or a failed
        // stylesheet load, jumps to the catch, so the settings before the failing call stay on the
        // views and those after it are not applied.
        try {
            // This is loaded on every call, so it runs once per task item when reached through
            // buildTaskView.
            val stylesheet = StyleSheetRepository.loadStyleSheet(context)

            when (task.status) {
                // NORMAL uses a bold title in titleColor, a check icon tinted with background2,
                // and a reward color chosen by the sign of the points.
                TaskStatus.NORMAL -> {
                    // NORMAL 状态：图标
                    if (task.supportFastCheckIn) {
                        // Fast check-in tasks get their own status icon, but both icons take the
                        // same tint below.
                        views.setImageViewResource(ViewIds.statusIcon, DrawableIds.statusFastCheckIn)
                    } else {
                        views.setImageViewResource(ViewIds.statusIcon, DrawableIds.statusNormal)
                    }
                    views.setImageViewResource(ViewIds.checkIcon, DrawableIds.checkNormal)

                    // 文本颜色：titleColor
                    val titleColor = Color.parseColor(stylesheet.titleColor)
                    views.setTextColor(ViewIds.taskTitle, titleColor)
                    // setPaintFlags replaces the whole flag set instead of adding to it, so each
                    // branch writes every flag it wants; here the title gets no strike-through.
                    views.setInt(ViewIds.taskTitle, "setPaintFlags", Paint.FAKE_BOLD_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)

                    // 勾选图标颜色：background2
                    val uncheckIconColor = Color.parseColor(stylesheet.background2)
                    views.setInt(ViewIds.checkIcon, "setColorFilter", uncheckIconColor)

                    // 积分颜色：非负数用 success，负数用 error
                    val rewardColor = if (task.rewardPoint >= 0) {
                        Color.parseColor(stylesheet.success)
                    } else {
                        Color.parseColor(stylesheet.error)
                    }
                    views.setTextColor(ViewIds.rewardPoint, rewardColor)
                    // The status icon is tinted with the same color as the reward text.
                    views.setInt(ViewIds.statusIcon, "setColorFilter", rewardColor)

                    Log.d(
                        "FaTaskListXViewBuilder",
                        "任务 ${task.title}: NORMAL 状态, 积分: ${task.rewardPoint}"
                    )
                }

                // PENDING uses a regular-weight title in contentColor, and primary for both the
                // reward text and the status icon.
                TaskStatus.PENDING -> {
                    // PENDING 状态：图标
                    views.setImageViewResource(ViewIds.statusIcon, DrawableIds.statusPending)
                    views.setImageViewResource(ViewIds.checkIcon, DrawableIds.checkPending)

                    // 文本颜色：contentColor
                    val textColor = Color.parseColor(stylesheet.contentColor)
                    views.setTextColor(ViewIds.taskTitle, textColor)
                    views.setInt(
                        ViewIds.taskTitle,
                        "setPaintFlags",
                        Paint.ANTI_ALIAS_FLAG
                    )

                    // 勾选图标颜色：background2
                    val uncheckIconColor = Color.parseColor(stylesheet.background2)
                    views.setInt(ViewIds.checkIcon, "setColorFilter", uncheckIconColor)

                    // 积分颜色：primary
                    val rewardColor = Color.parseColor(stylesheet.primary)
                    views.setTextColor(ViewIds.rewardPoint, rewardColor)
                    views.setInt(ViewIds.statusIcon, "setColorFilter", rewardColor)

                    Log.d("FaTaskListXViewBuilder", "任务 ${task.title}: PENDING 状态")
                }

                // SUCCESS strikes through the title in disabledContentColor, and takes titleColor
                // for the reward text and the status icon.
                TaskStatus.SUCCESS -> {
                    // SUCCESS 状态：图标
                    views.setImageViewResource(ViewIds.statusIcon, DrawableIds.statusSuccess)
                    views.setImageViewResource(ViewIds.checkIcon, DrawableIds.checkSuccess)

                    // 文本颜色：disabledContentColor
                    val disabledColor = Color.parseColor(stylesheet.disabledContentColor)
                    views.setTextColor(ViewIds.taskTitle, disabledColor)
                    views.setInt(
                        ViewIds.taskTitle,
                        "setPaintFlags",
                        Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    )

                    // 勾选图标颜色：background2
                    val checkIconColor = Color.parseColor(stylesheet.background2)
                    views.setInt(ViewIds.checkIcon, "setColorFilter", checkIconColor)

                    // 积分颜色：titleColor
                    val rewardColor = Color.parseColor(stylesheet.titleColor)
                    views.setTextColor(ViewIds.rewardPoint, rewardColor)
                    views.setInt(ViewIds.statusIcon, "setColorFilter", rewardColor)

                    Log.d("FaTaskListXViewBuilder", "任务 ${task.title}: SUCCESS 状态")
                }
            }
        } catch (e: Exception) {
            // The failure is only logged, and the caller goes on with the views as they stand.
            Log.e("FaTaskListXViewBuilder", "应用任务状态样式失败", e)
        }
    }

    /**
     * 显示可多次打卡任务的今日打卡次数标记，并应用颜色。
     */
    private fun applyCheckInCount(views: RemoteViews, task: TaskHomeWidgetItem) {
        // The badge shows only for multi-check-in tasks with at least one check-in today; a count
        // of 3 shows "3", while a count of 0 or a single-check-in task uses GONE, so the badge
        // takes no space.
        if (task.supportMultipleCheckInsPerDay && task.todaysCheckInCount > 0) {
            views.setViewVisibility(ViewIds.checkInCount, View.VISIBLE)
            views.setTextViewText(ViewIds.checkInCount, "${task.todaysCheckInCount}")
            // The color is caught separately, so a bad color still leaves the number visible in
            // the layout's default color.
            try {
                val badgeColor = Color.parseColor(StyleSheetRepository.loadStyleSheet(context).primary)
                views.setTextColor(ViewIds.checkInCount, badgeColor)
            } catch (e: Exception) {
                Log.e("FaTaskListXViewBuilder", "应用打卡次数标记颜色失败", e)
            }
        } else {
            views.setViewVisibility(ViewIds.checkInCount, View.GONE)
        }
    }

    /**
     * Uses the full widget layout with "--" and empty header placeholders, and shows the message
     * in place of the list; refresh and both header buttons are still bound.
     */
    fun buildMessageView(message: String): RemoteViews {
        val views = RemoteViews(context.packageName, LayoutIds.widgetLayout)

        views.setTextViewText(ViewIds.headerTitle, "--")
        views.setTextViewText(ViewIds.headerText, "")
        views.setTextViewText(ViewIds.footerText, "")
        views.setTextViewText(ViewIds.subtitle, "--")
        views.setTextViewText(ViewIds.note, "")

        views.setViewVisibility(ViewIds.emptyMessage, View.VISIBLE)
        views.setViewVisibility(ViewIds.taskList, View.GONE)
        views.setTextViewText(ViewIds.emptyMessage, message)
        WidgetRefresher.attachRefresh(context, views)

        bindButtons(views)
        return views
    }

    /**
     * 构建单个任务项视图
     */
    fun buildTaskView(task: TaskHomeWidgetItem, memberId: String, dateCode: String): RemoteViews {
        // Each task gets its own RemoteViews from the item layout, which fillTaskList then nests
        // into the list with addView.
        val taskView = RemoteViews(context.packageName, LayoutIds.taskItemLayout)

        // 任务标题
        taskView.setTextViewText(ViewIds.taskTitle, task.title)

        // 打卡次数标记
        applyCheckInCount(taskView, task)

        // 任务积分
        val rewardText = if (task.rewardPoint > 0) "+${task.rewardPoint}" else "${task.rewardPoint}"
        // Only positive points get a plus sign: 5 becomes "+5", 0 stays "0", and -3 shows "-3"
        // from the number itself.
        taskView.setTextViewText(ViewIds.rewardPoint, rewardText)

        // 任务颜色
        try {
            // An unparseable task.color falls back to a light gray tint, so the item still
            // renders.
            val color = Color.parseColor(task.color)
            taskView.setInt(ViewIds.taskColor, "setColorFilter", color)
        } catch (e: Exception) {
            Log.e("FaTaskListXViewBuilder", "解析任务颜色失败: ${task.color}", e)
            taskView.setInt(ViewIds.taskColor, "setColorFilter", Color.LTGRAY)
        }

        // 应用样式
        applyStatusStyle(taskView, task)

        // 设置点击事件
        val intent = Intent(context, FaTaskListX::class.java).apply {
            action = "ACTION_TASK_CLICK"
            // The data keeps each widget's task intents apart even when their request codes meet.
            data = Uri.fromParts("fatasklistx", "$appWidgetId/${task.id}", null)
            // These extras hold the task's state at build time; a click delivers them until the
            // views are rebuilt.
            putExtra("taskId", task.id)
            putExtra("taskTitle", task.title)
            putExtra("taskStatus", task.status.name)
            putExtra("rewardPoint", task.rewardPoint)
            putExtra("latestCheckInId", task.latestCheckInId)
            putExtra("supportFastCheckIn", task.supportFastCheckIn)
            putExtra("clickType", "button")
            putExtra("memberId", memberId)
            putExtra("dateCode", dateCode)
            putExtra("appWidgetId", appWidgetId)
        }

        // The request code is appWidgetId * 10000 plus the id's hash; for widget 7 and a hash of
        // 42 that is 70042. Widget 1 with hash 10000 and widget 2 with hash 0 give the same code.
        // FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent already
        // exists.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            appWidgetId * 10000 + task.id.hashCode(),  // 使用复合ID避免冲突
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        // Only the item's taskButton gets this click, not the whole row.
        taskView.setOnClickPendingIntent(ViewIds.taskButton, pendingIntent)

        return taskView
    }

    /**
     * 填充任务列表
     */
    fun fillTaskList(views: RemoteViews, dailyTasks: DailyTasks) {
        // 清空列表区域
        views.removeAllViews(ViewIds.taskList)

        // The list was cleared above, so each call rebuilds it from scratch rather than appending
        // to old items.
        val tasks = dailyTasks.tasks
        // On an empty list the method returns with the list hidden; it sets no text on
        // emptyMessage, so whatever text the layout holds is shown.
        if (tasks.isEmpty()) {
            // 空任务列表
            views.setViewVisibility(ViewIds.emptyMessage, View.VISIBLE)
            views.setViewVisibility(ViewIds.taskList, View.GONE)
            Log.d("FaTaskListXViewBuilder", "任务列表为空")
            return
        }

        // 显示列表，隐藏空消息
        views.setViewVisibility(ViewIds.emptyMessage, View.GONE)
        views.setViewVisibility(ViewIds.taskList, View.VISIBLE)

        // 逐个添加任务
        tasks.forEachIndexed { index, task ->
            val taskView = buildTaskView(task, dailyTasks.member.id, dailyTasks.dateCode)
            // Items are appended in list order, and each buildTaskView call loads the stylesheet
            // again.
            views.addView(ViewIds.taskList, taskView)
            Log.d("FaTaskListXViewBuilder", "添加任务 [$index]: ${task.title}")
        }

        Log.d("FaTaskListXViewBuilder", "任务列表构建完成，共 ${tasks.size} 个任务")
    }

    /**
     * Header texts come straight from dailyTasks and its member; the list and buttons are filled
     * afterwards on the same views.
     */
    fun buildListView(dailyTasks: DailyTasks): RemoteViews {
        val views = RemoteViews(context.packageName, LayoutIds.widgetLayout)

        views.setTextViewText(ViewIds.headerTitle, dailyTasks.member.nickName)
        views.setTextViewText(ViewIds.headerText, dailyTasks.headerText)
        views.setTextViewText(ViewIds.footerText, dailyTasks.footerText)
        views.setTextViewText(ViewIds.subtitle, dailyTasks.subtitle)
        views.setTextViewText(ViewIds.note, dailyTasks.note)
        WidgetRefresher.attachRefresh(context, views)

        fillTaskList(views, dailyTasks)
        bindButtons(views)

        return views
    }

    /**
     * Both header buttons send the same action to FaTaskListX and differ only in the clickType
     * extra.
     */
    private fun bindButtons(views: RemoteViews) {
        val refreshIntent = Intent(context, FaTaskListX::class.java).apply {
            action = "ACTION_TASK_CLICK"
            putExtra("clickType", "refresh")
            putExtra("appWidgetId", appWidgetId)
        }
        // These intents have no data, and Android does not compare extras when matching
        // PendingIntents. The distinct request codes keep refresh and open_in_new apart; widget 7
        // gets 7001 and 7002.
        val refreshPi = PendingIntent.getBroadcast(
            context,
            appWidgetId * 1000 + 1,
            refreshIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        views.setOnClickPendingIntent(ViewIds.refreshButton, refreshPi)

        val openInNewIntent = Intent(context, FaTaskListX::class.java).apply {
            action = "ACTION_TASK_CLICK"
            putExtra("clickType", "open_in_new")
            putExtra("appWidgetId", appWidgetId)
        }
        val openInNewPi = PendingIntent.getBroadcast(
            context,
            appWidgetId * 1000 + 2,
            openInNewIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        // This shares the action and component with refresh, and only the request code (+2) and
        // clickType tell them apart.
        views.setOnClickPendingIntent(ViewIds.openInNewButton, openInNewPi)
    }
}
