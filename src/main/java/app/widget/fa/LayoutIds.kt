/*
 * The seven image widgets all name fa_image_widget, so any of them works with ViewIds' image
 * names. The task-list widget has its own layout and its own row layout.
 */
package app.widget.fa

import com.priletro.fa.R

object LayoutIds {
    const val achievementLayout = R.layout.fa_image_widget
    const val balanceTrendLayout = R.layout.fa_image_widget
    const val giftLayout = R.layout.fa_image_widget
    const val productivityLayout = R.layout.fa_image_widget
    const val dailyTaskWidget = R.layout.fa_image_widget
    const val weeklyTaskWidget = R.layout.fa_image_widget
    const val monthlyTaskWidget = R.layout.fa_image_widget
    const val widgetLayout = R.layout.fa_task_list_widget
    const val taskItemLayout = R.layout.fa_task_list_item
}
