/*
 * Renders one weekly-task home screen widget. updateWidget applies the background color and then
 * requires, in order, a token, an account id, a member id and a task id. It stops at the first one
 * missing and shows its message via showMessage. Once all are present, it records the member and
 * task pair and loads the image whose path getImagePath finds under today's date. If that image
 * cannot be loaded, it falls back to a no-image message. Both outcomes attach the refresh deep
 * link from setRefreshIntent to the image before pushing the views.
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
 * FaTaskWeekly 小物件：依 taskId/memberId 顯示當日的任務圖片。
 * 圖片路徑存放於 HomeWidget 的 SharedPreferences，key 為 "TaskWeekly_{taskId}_{memberId}_{date}"。
 * 點擊小物件會以 deep link 開啟 MainActivity 要求重新整理。
 */
object WeeklyTaskWidget {

    /**
     * Looks up "TaskWeekly_{taskId}_{memberId}_" plus today's date as yyyy_MM_dd. For taskId "7"
     * and memberId "3", the key starts "TaskWeekly_7_3_". Null ids become the text "null" in the
     * key. A missing key yields null.
     */
    fun getImagePath(context: Context, appWidgetId: Int): String? {
        val widgetData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        val memberId = WidgetPreferences.getMemberId(context, appWidgetId, "com.priletro.fa.FaTaskWeekly")
        val taskId = WidgetPreferences.getTaskId(context, appWidgetId, "com.priletro.fa.FaTaskWeekly")
        // The date follows the device's default time zone, so a new key is used after local
        // midnight.
        val today = LocalDate.now()
        val todayStr = today.format(DateTimeFormatter.ofPattern("yyyy_MM_dd"))
        return widgetData.getString("TaskWeekly_${taskId}_${memberId}_$todayStr", null)
    }

    /**
     * Fallback for the error states. The "TaskWeekly" placeholder image is set only if that file
     * exists and decodes. Otherwise the image view is left unchanged.
     */
    fun showMessage(context: Context, views: RemoteViews, message: String, widgetId: Int) {
        val filePath = ConfigStore.getImagePath(context, "TaskWeekly")
        val file = if (filePath != null) File(filePath) else null
        if (file != null && file.exists()) {
            val myBitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
            if (myBitmap != null) views.setImageViewBitmap(ViewIds.weeklyTaskImage, myBitmap)
        }

        views.setViewVisibility(ViewIds.weeklyTaskMessage, View.VISIBLE)
        views.setTextViewText(ViewIds.weeklyTaskMessage, message)

        val textColor = ConfigStore.getTextColor(context)
        if (textColor != null) {
            try {
                // parseColor throws on unknown color text. The exception is swallowed and the text
                // keeps its layout color.
                val color = Color.parseColor(textColor)
                views.setTextColor(ViewIds.weeklyTaskMessage, color)
            } catch (_: Exception) {}
        }
        // The click target is wired here too, so a widget left in an error state can still be
        // tapped.
        setRefreshIntent(context, views, widgetId)
    }

    fun setRefreshIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaTaskWeekly")
        val taskId = WidgetPreferences.getTaskId(context, widgetId, "com.priletro.fa.FaTaskWeekly")
        // Null ids are replaced by empty strings so the deep link stays well formed.
        val tId = taskId ?: ""
        val mId = memberId ?: ""
        val deepUri = Uri.parse("FaTaskWeekly://refresh?taskId=$tId&memberId=$mId&message=refresh&homeWidget")
        val intent: PendingIntent = DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, deepUri)
        views.setOnClickPendingIntent(ViewIds.weeklyTaskImage, intent)
    }

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // The whole view is rebuilt each time, so unset parts revert to the layout defaults.
        val views = RemoteViews(context.packageName, LayoutIds.weeklyTaskWidget)

        // 讀取背景色
        val widgetData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        val bgColor = widgetData.getString("backgroundColor", null)
        // Set first so that every outcome below keeps this background. A bad color string leaves
        // the layout's own.
        if (bgColor != null) {
            try {
                val color = Color.parseColor(bgColor)
                views.setInt(ViewIds.weeklyTaskContainer, "setBackgroundColor", color)
            } catch (_: Exception) {}
        }

        // 檢查 Token 是否存在
        val token = ConfigStore.getAccountToken(context)
        // The order is token, account id, member id, task id. Only the first missing value is
        // reported, and its branch pushes the views itself.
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

        val memberId = WidgetPreferences.getMemberId(context, appWidgetId, "com.priletro.fa.FaTaskWeekly")
        if (memberId == null) {
            val message = context.getString(StringIds.noMember)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        val taskId = WidgetPreferences.getTaskId(context, appWidgetId, "com.priletro.fa.FaTaskWeekly")
        if (taskId == null) {
            val message = context.getString(StringIds.noTask)
            showMessage(context, views, message, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        // Reached only after both ids are confirmed. The pair is saved as "memberId|taskId", e.g.
        // "3|7".
        WidgetPreferences.recordMemberTask(context, "FaMemberTaskConfigWeekly", "$memberId|$taskId")

        // 嘗試讀取目前 widget 對應 taskId/memberId 的圖片
        val filePath = getImagePath(context, appWidgetId)
        val file = if (filePath != null) File(filePath) else null

        // A missing path, an absent file or a failed decode all leave the bitmap null and lead to
        // the no-image message.
        val myBitmap: Bitmap? = if (file != null && file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
        if (myBitmap != null) {
            views.setImageViewBitmap(ViewIds.weeklyTaskImage, myBitmap)
            views.setViewVisibility(ViewIds.weeklyTaskMessage, View.GONE)
        } else {
            // token 存在但當前 task 無圖片，顯示無圖片提示
            val message = context.getString(StringIds.noImage)
            showMessage(context, views, message, appWidgetId)
        }

        // In the no-image branch, showMessage already attached this click, and this call sets the
        // same URI again.
        setRefreshIntent(context, views, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
