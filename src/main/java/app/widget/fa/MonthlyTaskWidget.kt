/*
 * Renders one monthly-task home screen widget from stored settings. updateWidget sets the
 * background color, then checks token, account id, member id and task id in that order. A missing
 * value ends the update with that state's message from showMessage. With all four present, it
 * records the member and task pair, looks up an image path through getImagePath using today's
 * date, and shows the decoded image or a no-image message. setRefreshIntent runs on every path, so
 * the image always opens MainActivity with a refresh deep link.
 */
package app.widget.fa

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import app.repository.WidgetPreferences
import app.config.ConfigStore
import app.intent.DeepLinkIntents
import com.priletro.fa.MainActivity
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * FaTaskMonthly 小物件：依 taskId/memberId 顯示當日的任務圖片。
 * 圖片路徑存放於 HomeWidget 的 SharedPreferences，key 為 "TaskMonthly_{taskId}_{memberId}_{date}"。
 * 點擊小物件會以 deep link 開啟 MainActivity 要求重新整理。
 */
object MonthlyTaskWidget {

    /**
     * The key joins "TaskMonthly", the task id, the member id and today's date as yyyy_MM_dd.
     * taskId "7" and memberId "3" give "TaskMonthly_7_3_" followed by that date. A null id appears
     * as "null" in the key. Returns null when the key has no stored value.
     */
    fun getImagePath(context: Context, appWidgetId: Int): String? {
        val widgetData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        val memberId = WidgetPreferences.getMemberId(context, appWidgetId, "com.priletro.fa.FaTaskMonthly")
        val taskId = WidgetPreferences.getTaskId(context, appWidgetId, "com.priletro.fa.FaTaskMonthly")
        // The date comes from the device's default time zone, so the key changes at local
        // midnight.
        val today = LocalDate.now()
        val todayStr = today.format(DateTimeFormatter.ofPattern("yyyy_MM_dd"))
        return widgetData.getString("TaskMonthly_${taskId}_${memberId}_$todayStr", null)
    }

    /**
     * Shared fallback for the error states. It loads the "TaskMonthly" placeholder image when that
     * file exists and decodes. Otherwise the image view keeps whatever it already had.
     */
    fun showMessage(context: Context, views: RemoteViews, message: String, widgetId: Int) {
        val filePath = ConfigStore.getImagePath(context, "TaskMonthly")
        val file = if (filePath != null) File(filePath) else null
        if (file != null && file.exists()) {
            val myBitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
            if (myBitmap != null) views.setImageViewBitmap(ViewIds.monthlyTaskImage, myBitmap)
        }

        views.setViewVisibility(ViewIds.monthlyTaskMessage, View.VISIBLE)
        views.setTextViewText(ViewIds.monthlyTaskMessage, message)

        val textColor = ConfigStore.getTextColor(context)
        if (textColor != null) {
            try {
                // An unparseable color string makes parseColor throw, and the text keeps its
                // layout color.
                val color = Color.parseColor(textColor)
                views.setTextColor(ViewIds.monthlyTaskMessage, color)
            } catch (_: Exception) {}
        }
        // Setting the click inside the fallback keeps error states tappable after updateWidget
        // returns early.
        setRefreshIntent(context, views, widgetId)
    }

    fun setRefreshIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaTaskMonthly")
        val taskId = WidgetPreferences.getTaskId(context, widgetId, "com.priletro.fa.FaTaskMonthly")
        // Empty strings stand in for null ids so the URI still parses, giving e.g.
        // "taskId=7&memberId=".
        val tId = taskId ?: ""
        val mId = memberId ?: ""
        val deepUri = Uri.parse("FaTaskMonthly://refresh?taskId=$tId&memberId=$mId&message=refresh&homeWidget")
        val intent: PendingIntent = DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, deepUri)
        views.setOnClickPendingIntent(ViewIds.monthlyTaskImage, intent)
    }

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Each update starts from a new RemoteViews, so values not set below come from the layout.
        val views = RemoteViews(context.packageName, LayoutIds.monthlyTaskWidget)

        // 讀取背景色
        val widgetData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        val bgColor = widgetData.getString("backgroundColor", null)
        // Runs before any check, so the color applies in error states as well. Parse failures keep
        // the layout background.
        if (bgColor != null) {
            try {
                val color = Color.parseColor(bgColor)
                views.setInt(ViewIds.monthlyTaskContainer, "setBackgroundColor", color)
            } catch (_: Exception) {}
        }

        // 檢查 Token 是否存在
        val token = ConfigStore.getAccountToken(context)
        // Each failed check must call updateAppWidget before returning; otherwise the prepared
        // message would never reach the launcher.
        if (token == null) {
            val message = context.getString(StringIds.noToken)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        // 檢查帳號名稱
        val accountName = ConfigStore.getAccountId(context)
        if (accountName == null) {
            val message = context.getString(StringIds.noAccount)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        val memberId = WidgetPreferences.getMemberId(context, appWidgetId, "com.priletro.fa.FaTaskMonthly")
        if (memberId == null) {
            val message = context.getString(StringIds.noMember)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        val taskId = WidgetPreferences.getTaskId(context, appWidgetId, "com.priletro.fa.FaTaskMonthly")
        if (taskId == null) {
            val message = context.getString(StringIds.noTask)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        // Runs only when both ids exist. It records them as "memberId|taskId", e.g. "3|7", under
        // the monthly config name.
        WidgetPreferences.recordMemberTask(context, "FaMemberTaskConfigMonthly", "$memberId|$taskId")

        // 嘗試讀取目前 widget 對應 taskId/memberId 的圖片
        val filePath = getImagePath(context, appWidgetId)
        val file = if (filePath != null) File(filePath) else null

        // The bitmap stays null if no path is stored, the file is absent or BitmapFactory cannot
        // decode it.
        val myBitmap: Bitmap? = if (file != null && file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
        if (myBitmap != null) {
            views.setImageViewBitmap(ViewIds.monthlyTaskImage, myBitmap)
            // The message is hidden only when today's image file exists and decodes.
            views.setViewVisibility(ViewIds.monthlyTaskMessage, View.GONE)
        } else {
            // token 存在但當前 task 無圖片，顯示無圖片提示
            val message = context.getString(StringIds.noImage)
            showMessage(context, views, message, appWidgetId)
        }

        setRefreshIntent(context, views, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
