/*
 * Builds the widget view for the achievement chosen for one widget and pushes it through
 * AppWidgetManager. updateWidget applies the shared background color, then stops at the first
 * missing account token, account id or achievement id, showing a localized message through
 * showMessage. Otherwise it records the id and shows the bitmap found via getImagePath, falling
 * back to the noImage message. Each path binds a tap on the image to a refresh deep link from
 * setRefreshIntent.
 */
package app.widget.fa

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import app.config.ConfigStore
import app.intent.DeepLinkIntents
import app.repository.WidgetPreferences
import com.priletro.fa.MainActivity
import es.antonborri.home_widget.HomeWidgetPlugin
import java.io.File

object AchievementWidget {
    /**
     * Reads the path stored under Achievement_ plus the widget's achievement id in the home_widget
     * data, so id 42 gives key Achievement_42. A null id is concatenated as the text null, and
     * null comes back when no entry exists.
     */
    @JvmStatic
    fun getImagePath(context: Context, widgetId: Int): String? {
        val achievementId = WidgetPreferences.getAchievementId(context, widgetId, "com.priletro.fa.FaAchievement")
        return HomeWidgetPlugin.getData(context).getString("Achievement_" + achievementId, null)
    }

    // Shows a status text over the placeholder image of this widget type.
    @JvmStatic
    fun showMessage(context: Context, views: RemoteViews, message: String, widgetId: Int) {
        // The placeholder is looked up by widget type, not per widget. If its path is null, the
        // file is absent or decodeFile returns null, the image view is left as it was.
        val imagePath = ConfigStore.getImagePath(context, "Achievement")
        val imageFile = imagePath?.let { File(it) }
        if (imageFile?.exists() == true) {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imageFile.absolutePath)
            if (bitmap != null) views.setImageViewBitmap(ViewIds.achievementImage, bitmap)
        }
        // Shown explicitly because updateWidget's success branch hides this view.
        views.setViewVisibility(ViewIds.achievementText, View.VISIBLE)
        views.setTextViewText(ViewIds.achievementText, message)

        val textColor = ConfigStore.getTextColor(context)
        if (textColor != null) {
            try {
                // parseColor throws IllegalArgumentException on text it cannot read; the catch
                // keeps the layout's text color.
                val color = Color.parseColor(textColor)
                views.setTextColor(ViewIds.achievementText, color)
            } catch (_: Exception) {}
        }

        setRefreshIntent(context, views, widgetId)
    }

    @JvmStatic
    fun setRefreshIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val achievementId = WidgetPreferences.getAchievementId(context, widgetId, "com.priletro.fa.FaAchievement")
        // A null id becomes empty text, so 42 gives achievementId=42 and null gives achievementId=
        // before the fixed parameters.
        val launchIntent = DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, Uri.parse("FaAchievementProgress://refresh?achievementId=${achievementId ?: ""}&message=refresh&homeWidget"))
        views.setOnClickPendingIntent(ViewIds.achievementImage, launchIntent)
    }

    @JvmStatic
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int) {
        // A fresh RemoteViews is built on every call, so nothing set by an earlier update carries
        // over.
        val views = RemoteViews(context.packageName, LayoutIds.achievementLayout)

        // Applied before the checks so the message-only views from early returns are colored too;
        // an unparseable value is skipped.
        val backgroundColor = HomeWidgetPlugin.getData(context).getString("backgroundColor", null)
        if (backgroundColor != null) {
            try {
                val color = Color.parseColor(backgroundColor)
                views.setInt(ViewIds.achievementBackground, "setBackgroundColor", color)
            } catch (_: Exception) {}
        }

        // The first null decides the message: with a token but no account id, noAccountId shows
        // even if no achievement is chosen either.
        val accountToken = ConfigStore.getAccountToken(context)
        if (accountToken == null) {
            val message = context.getString(StringIds.noToken)
            showMessage(context, views, message, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
            return
        }

        val accountId = ConfigStore.getAccountId(context)
        if (accountId == null) {
            val message = context.getString(StringIds.noAccountId)
            showMessage(context, views, message, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
            return
        }

        val achievementId = WidgetPreferences.getAchievementId(context, widgetId, "com.priletro.fa.FaAchievement")
        if (achievementId == null) {
            val message = context.getString(StringIds.noAchievement)
            showMessage(context, views, message, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
            return
        }
        // Runs only after all checks pass and before the image lookup, so it happens even when no
        // image is stored yet.
        WidgetPreferences.recordAchievement(context, "FaAchievementConfig", achievementId)

        val imagePath = getImagePath(context, widgetId)
        val imageFile = imagePath?.let { File(it) }
        // Null when the path is unset, the file is gone or decodeFile cannot read it; all three
        // end in the noImage message.
        val bitmap: Bitmap? = if (imageFile?.exists() == true) BitmapFactory.decodeFile(imageFile.absolutePath) else null
        if (bitmap != null) {
            views.setImageViewBitmap(ViewIds.achievementImage, bitmap)
            views.setViewVisibility(ViewIds.achievementText, View.GONE)
        } else {
            val message = context.getString(StringIds.noImage)
            showMessage(context, views, message, widgetId)
        }

        // Set here because the success branch does not go through showMessage, which otherwise
        // binds the tap.
        setRefreshIntent(context, views, widgetId)
        appWidgetManager.updateAppWidget(widgetId, views)
    }
}
