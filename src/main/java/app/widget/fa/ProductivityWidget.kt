/*
 * Renders a per-member widget whose image changes each day and pushes the view through
 * AppWidgetManager. updateWidget checks the account token, account id and member id in order, and
 * the first missing one ends the update with a message drawn by showMessage over the placeholder.
 * Otherwise it records the member, looks up today's stored image path via getImagePath and shows
 * either the bitmap with the text hidden or the noImage message. On every path, a tap on the image
 * is bound to a refresh deep link from setRefreshIntent.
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
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object ProductivityWidget {
    // The stored image is keyed by member and by today's date.
    @JvmStatic
    fun getImagePath(context: Context, widgetId: Int): String? {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaProductivity")
        // LocalDate.now() uses the system default time zone, and the pattern zero-pads the month
        // and day, giving a key Productivity_<member>_yyyy_MM_dd. After local midnight the lookup
        // misses until that day's entry is stored.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd"))
        return HomeWidgetPlugin.getData(context).getString("Productivity_" + memberId + "_" + today, null)
    }

    // Shows a status text over the placeholder image of this widget type.
    @JvmStatic
    fun showMessage(context: Context, views: RemoteViews, message: String, widgetId: Int) {
        // The placeholder is shared by all widgets of this type, since the lookup takes no widget
        // id.
        val imagePath = ConfigStore.getImagePath(context, "Productivity")
        val imageFile = imagePath?.let { File(it) }
        if (imageFile?.exists() == true) {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imageFile.absolutePath)
            if (bitmap != null) views.setImageViewBitmap(ViewIds.productivityImage, bitmap)
        }
        // Visible here because the success branch sets this view to GONE.
        views.setViewVisibility(ViewIds.productivityText, View.VISIBLE)
        views.setTextViewText(ViewIds.productivityText, message)

        val textColor = ConfigStore.getTextColor(context)
        if (textColor != null) {
            try {
                // Bad color text makes parseColor throw; the catch keeps the layout color.
                val color = Color.parseColor(textColor)
                views.setTextColor(ViewIds.productivityText, color)
            } catch (_: Exception) {}
        }

        setRefreshIntent(context, views, widgetId)
    }

    @JvmStatic
    fun setRefreshIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaProductivity")
        // A null member id becomes an empty memberId= value, and the link carries no date.
        val launchIntent = DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, Uri.parse("FaProductivity://refresh?memberId=${memberId ?: ""}&message=refresh&homeWidget"))
        views.setOnClickPendingIntent(ViewIds.productivityImage, launchIntent)
    }

    @JvmStatic
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int) {
        val views = RemoteViews(context.packageName, LayoutIds.productivityLayout)

        // Applied first so early-return views also get it; an unparseable value is skipped.
        val backgroundColor = HomeWidgetPlugin.getData(context).getString("backgroundColor", null)
        if (backgroundColor != null) {
            try {
                val color = Color.parseColor(backgroundColor)
                views.setInt(ViewIds.productivityBackground, "setBackgroundColor", color)
            } catch (_: Exception) {}
        }

        // The first null wins: no token shows noToken even when the account id and member are also
        // missing.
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

        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaProductivity")
        if (memberId == null) {
            val message = context.getString(StringIds.noMember)
            showMessage(context, views, message, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
            return
        }
        // Runs once all checks pass and before the image lookup, so a day with no stored image
        // still records the member.
        WidgetPreferences.recordMember(context, "FaMemberConfigProductivity", memberId)

        val imagePath = getImagePath(context, widgetId)
        val imageFile = imagePath?.let { File(it) }
        // A missing or undecodable file for today shows the noImage message over the placeholder.
        val bitmap: Bitmap? = if (imageFile?.exists() == true) BitmapFactory.decodeFile(imageFile.absolutePath) else null
        if (bitmap != null) {
            views.setImageViewBitmap(ViewIds.productivityImage, bitmap)
            views.setViewVisibility(ViewIds.productivityText, View.GONE)
        } else {
            val message = context.getString(StringIds.noImage)
            showMessage(context, views, message, widgetId)
        }

        // The success branch never calls showMessage, so the tap is bound here.
        setRefreshIntent(context, views, widgetId)
        appWidgetManager.updateAppWidget(widgetId, views)
    }
}
