/*
 * Gives drawing code names that say what a view is for, resolved to R.id values at compile time.
 */
package app.widget.fa

import com.priletro.fa.R

/**
 * View ids of the widgets: the seven image widgets share one layout, so their names point at the
 * same three views; the rest belong to the task-list widget and its task row.
 */
object ViewIds {
    /**
     * All seven background, image and text triples resolve to widget_background, widget_image and
     * widget_text. Renaming a view in fa_image_widget therefore affects every image widget at
     * once.
     */
    const val achievementBackground = R.id.widget_background
    const val achievementImage = R.id.widget_image
    const val achievementText = R.id.widget_text
    const val balanceTrendBackground = R.id.widget_background
    const val balanceTrendImage = R.id.widget_image
    const val balanceTrendText = R.id.widget_text
    const val giftBackground = R.id.widget_background
    const val giftImage = R.id.widget_image
    const val giftText = R.id.widget_text
    const val productivityBackground = R.id.widget_background
    const val productivityImage = R.id.widget_image
    const val productivityText = R.id.widget_text
    const val dailyTaskContainer = R.id.widget_background
    const val dailyTaskImage = R.id.widget_image
    const val dailyTaskMessage = R.id.widget_text
    const val weeklyTaskContainer = R.id.widget_background
    const val weeklyTaskImage = R.id.widget_image
    const val weeklyTaskMessage = R.id.widget_text
    const val monthlyTaskContainer = R.id.widget_background
    const val monthlyTaskImage = R.id.widget_image
    const val monthlyTaskMessage = R.id.widget_text

    /**
     * These views belong to widgetLayout. emptyMessage is also the tap target that WidgetRefresher
     * gives the refresh link.
     */
    const val headerTitle = R.id.header_title
    const val headerText = R.id.header_text
    const val subtitle = R.id.subtitle
    const val note = R.id.note
    const val footerText = R.id.footer_text
    const val emptyMessage = R.id.empty_message
    const val taskList = R.id.task_list
    const val refreshButton = R.id.refresh_button
    const val openInNewButton = R.id.open_in_new_button

    /**
     * These views live in each task row, inflated from taskItemLayout, not in the widget layout
     * itself.
     */
    const val taskButton = R.id.task_button
    const val taskColor = R.id.task_color
    const val statusIcon = R.id.status_icon
    const val taskTitle = R.id.task_title
    const val checkInCount = R.id.check_in_count
    const val rewardPoint = R.id.reward_point
    const val checkIcon = R.id.check_icon
}
