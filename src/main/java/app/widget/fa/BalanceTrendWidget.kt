/*
 * Renders the widget for the member chosen for one widget from an image stored in the home_widget
 * data and pushes it through AppWidgetManager. updateWidget stops at the first missing account
 * token, account id or member id, showing a localized message over the placeholder image via
 * showMessage. Otherwise it records the member, looks up the image via getImagePath and hides the
 * text once a bitmap decodes. Both showMessage and the final step bind a refresh deep link to the
 * image via setRefreshIntent, so every pushed view is tappable.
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

object BalanceTrendWidget {
    /**
     * The key is BalanceTrend_ plus the member id, so member 7 gives BalanceTrend_7. The stored
     * value is a file path, or null when no entry exists.
     */
    @JvmStatic
    fun getImagePath(context: Context, widgetId: Int): String? {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaBalanceTrend")
        return HomeWidgetPlugin.getData(context).getString("BalanceTrend_" + memberId, null)
    }

    // Shows a status text over the placeholder image of this widget type.
    @JvmStatic
    fun showMessage(context: Context, views: RemoteViews, message: String, widgetId: Int) {
        // The placeholder path is looked up by widget type with no widget id, so all widgets of
        // this type share it.
        val imagePath = ConfigStore.getImagePath(context, "BalanceTrend")
        val imageFile = imagePath?.let { File(it) }
        if (imageFile?.exists() == true) {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imageFile.absolutePath)
            if (bitmap != null) views.setImageViewBitmap(ViewIds.balanceTrendImage, bitmap)
        }
        // Made visible explicitly since the success branch in updateWidget sets it to GONE.
        views.setViewVisibility(ViewIds.balanceTrendText, View.VISIBLE)
        views.setTextViewText(ViewIds.balanceTrendText, message)

        val textColor = ConfigStore.getTextColor(context)
        if (textColor != null) {
            try {
                // An unreadable color string makes parseColor throw; it is swallowed and the text
                // keeps its layout color.
                val color = Color.parseColor(textColor)
                views.setTextColor(ViewIds.balanceTrendText, color)
            } catch (_: Exception) {}
        }

        setRefreshIntent(context, views, widgetId)
    }

    @JvmStatic
    fun setRefreshIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaBalanceTrend")
        // A null member id leaves memberId= empty in the link rather than the text null.
        val launchIntent = DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, Uri.parse("FaBalanceTrend://refresh?memberId=${memberId ?: ""}&message=refresh&homeWidget"))
        views.setOnClickPendingIntent(ViewIds.balanceTrendImage, launchIntent)
    }

    @JvmStatic
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int) {
        // Built fresh per call, so colors, text and visibility from an earlier update are not
        // carried over.
        val views = RemoteViews(context.packageName, LayoutIds.balanceTrendLayout)

        val backgroundColor = HomeWidgetPlugin.getData(context).getString("backgroundColor", null)
        if (backgroundColor != null) {
            try {
                val color = Color.parseColor(backgroundColor)
                views.setInt(ViewIds.balanceTrendBackground, "setBackgroundColor", color)
            } catch (_: Exception) {}
        }

        // Order matters: the token is checked first, so a device with neither a token nor an
        // account id shows noToken.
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

        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaBalanceTrend")
        if (memberId == null) {
            val message = context.getString(StringIds.noMember)
            showMessage(context, views, message, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
            return
        }
        // Only reached when all three checks pass. It runs before the image lookup, so a missing
        // image does not skip it.
        WidgetPreferences.recordMember(context, "FaMemberConfigBalanceTrend", memberId)

        val imagePath = getImagePath(context, widgetId)
        val imageFile = imagePath?.let { File(it) }
        val bitmap: Bitmap? = if (imageFile?.exists() == true) BitmapFactory.decodeFile(imageFile.absolutePath) else null
        if (bitmap != null) {
            views.setImageViewBitmap(ViewIds.balanceTrendImage, bitmap)
            views.setViewVisibility(ViewIds.balanceTrendText, View.GONE)
        } else {
            val message = context.getString(StringIds.noImage)
            showMessage(context, views, message, widgetId)
        }

        setRefreshIntent(context, views, widgetId)
        appWidgetManager.updateAppWidget(widgetId, views)
    }
}
