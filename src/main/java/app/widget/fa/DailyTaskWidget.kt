/*
 * Renders one daily-task home screen widget. updateWidget drives the flow: it applies the stored
 * background color, then stops at the first missing token, account id, member id or task id and
 * shows that state's message through showMessage. When all four are present, it records the member
 * and task pair and asks getImagePath for today's image path. It then shows the decoded image or a
 * no-image message. Every path ends with setRefreshIntent attaching a refresh deep link to the
 * image, so a tap always reaches MainActivity.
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
 * FaTaskDaily 小物件：依 taskId/memberId 顯示當日的任務圖片。
 * 圖片路徑存放於 HomeWidget 的 SharedPreferences，key 為 "TaskDaily_{taskId}_{memberId}_{date}"。
 * 點擊小物件會以 deep link 開啟 MainActivity 要求重新整理。
 */
object DailyTaskWidget {

    /**
     * Builds the key from the widget's task id, member id and today's date in yyyy_MM_dd form.
     * With taskId "7" and memberId "3", the key is "TaskDaily_7_3_" followed by that date. A null
     * id is written as the text "null" by the string template. Returns null when no value is
     * stored under the key.
     */
    fun getImagePath(context: Context, appWidgetId: Int): String? {
        val widgetData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        val memberId = WidgetPreferences.getMemberId(context, appWidgetId, "com.priletro.fa.FaTaskDaily")
        val taskId = WidgetPreferences.getTaskId(context, appWidgetId, "com.priletro.fa.FaTaskDaily")
        // LocalDate.now() uses the device's default time zone, so the key, and with it the image,
        // changes at local midnight.
        val today = LocalDate.now()
        val todayStr = today.format(DateTimeFormatter.ofPattern("yyyy_MM_dd"))
        return widgetData.getString("TaskDaily_${taskId}_${memberId}_$todayStr", null)
    }

    /**
     * Shared fallback for every error state. It shows the configured "TaskDaily" placeholder image
     * if that file exists and decodes. Otherwise the image view keeps its layout default.
     */
    fun showMessage(context: Context, views: RemoteViews, message: String, widgetId: Int) {
        val filePath = ConfigStore.getImagePath(context, "TaskDaily")
        val file = if (filePath != null) File(filePath) else null
        if (file != null && file.exists()) {
            val myBitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
            if (myBitmap != null) views.setImageViewBitmap(ViewIds.dailyTaskImage, myBitmap)
        }

        views.setViewVisibility(ViewIds.dailyTaskMessage, View.VISIBLE)
        views.setTextViewText(ViewIds.dailyTaskMessage, message)

        val textColor = ConfigStore.getTextColor(context)
        if (textColor != null) {
            try {
                // Color.parseColor throws IllegalArgumentException on text it cannot parse, and
                // the catch leaves the layout's text color as it is.
                val color = Color.parseColor(textColor)
                views.setTextColor(ViewIds.dailyTaskMessage, color)
            } catch (_: Exception) {}
        }
        // Because the click is set here, every early return in updateWidget still leaves a
        // tappable widget.
        setRefreshIntent(context, views, widgetId)
    }

    fun setRefreshIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaTaskDaily")
        val taskId = WidgetPreferences.getTaskId(context, widgetId, "com.priletro.fa.FaTaskDaily")
        // Null ids become empty strings so the deep link still forms, e.g. "taskId=&memberId=3".
        val tId = taskId ?: ""
        val mId = memberId ?: ""
        val deepUri = Uri.parse("FaTaskDaily://refresh?taskId=$tId&memberId=$mId&message=refresh&homeWidget")
        val intent: PendingIntent = DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, deepUri)
        views.setOnClickPendingIntent(ViewIds.dailyTaskImage, intent)
    }

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // A fresh RemoteViews is built on each update, so anything not set below shows the
        // layout's defaults.
        val views = RemoteViews(context.packageName, LayoutIds.dailyTaskWidget)

        // 讀取背景色
        val widgetData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        val bgColor = widgetData.getString("backgroundColor", null)
        // The background is applied before the checks, so error states get it too. A missing or
        // unparseable value keeps the layout background.
        if (bgColor != null) {
            try {
                val color = Color.parseColor(bgColor)
                views.setInt(ViewIds.dailyTaskContainer, "setBackgroundColor", color)
            } catch (_: Exception) {}
        }

        // 檢查 Token 是否存在
        val token = ConfigStore.getAccountToken(context)
        // Checks run in the order token, account id, member id, task id. The first missing one
        // picks the message, and each branch must push the views itself before returning.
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

        val memberId = WidgetPreferences.getMemberId(context, appWidgetId, "com.priletro.fa.FaTaskDaily")
        if (memberId == null) {
            val message = context.getString(StringIds.noMember)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        val taskId = WidgetPreferences.getTaskId(context, appWidgetId, "com.priletro.fa.FaTaskDaily")
        if (taskId == null) {
            val message = context.getString(StringIds.noTask)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        // Reached only with both ids non-null. The pair is stored as "memberId|taskId", e.g.
        // "3|7".
        WidgetPreferences.recordMemberTask(context, "FaMemberTaskConfigDaily", "$memberId|$taskId")

        // 嘗試讀取目前 widget 對應 taskId/memberId 的圖片
        val filePath = getImagePath(context, appWidgetId)
        val file = if (filePath != null) File(filePath) else null

        // The bitmap is null when no path is stored, the file is missing or decoding fails. All
        // three cases lead to the no-image message.
        val myBitmap: Bitmap? = if (file != null && file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
        if (myBitmap != null) {
            views.setImageViewBitmap(ViewIds.dailyTaskImage, myBitmap)
            views.setViewVisibility(ViewIds.dailyTaskMessage, View.GONE)
        } else {
            // token 存在但當前 task 無圖片，顯示無圖片提示
            val message = context.getString(StringIds.noImage)
            showMessage(context, views, message, appWidgetId)
        }

        setRefreshIntent(context, views, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
