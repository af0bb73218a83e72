/*
 * Renders a widget tied to a member and a gift chosen for it, reading a stored image path from the
 * home_widget data and pushing the view through AppWidgetManager. updateWidget checks the account
 * token, account id, member id and gift id in that order, and the first missing one ends the
 * update with its message drawn by showMessage over a placeholder. When all are set it records the
 * pair and shows either the decoded bitmap with the text hidden or the noImage message. It then
 * binds a refresh deep link via setRefreshIntent.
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

object GiftWidget {
    /**
     * The key puts the gift before the member: member 7 with gift 3 reads Gift_3_7. A null id is
     * concatenated as the text null.
     */
    @JvmStatic
    fun getImagePath(context: Context, widgetId: Int): String? {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaGift")
        val giftId = WidgetPreferences.getGiftId(context, widgetId, "com.priletro.fa.FaGift")
        return HomeWidgetPlugin.getData(context).getString("Gift_" + giftId + "_" + memberId, null)
    }

    // Shows a status text over the placeholder image of this widget type.
    @JvmStatic
    fun showMessage(context: Context, views: RemoteViews, message: String, widgetId: Int) {
        // There is one shared placeholder per widget type. A null path, an absent file or an
        // undecodable image leaves the image view unchanged.
        val imagePath = ConfigStore.getImagePath(context, "Gift")
        val imageFile = imagePath?.let { File(it) }
        if (imageFile?.exists() == true) {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imageFile.absolutePath)
            if (bitmap != null) views.setImageViewBitmap(ViewIds.giftImage, bitmap)
        }
        views.setViewVisibility(ViewIds.giftText, View.VISIBLE)
        views.setTextViewText(ViewIds.giftText, message)

        val textColor = ConfigStore.getTextColor(context)
        if (textColor != null) {
            try {
                // parseColor throws on unreadable input; the catch keeps the layout color.
                val color = Color.parseColor(textColor)
                views.setTextColor(ViewIds.giftText, color)
            } catch (_: Exception) {}
        }

        setRefreshIntent(context, views, widgetId)
    }

    @JvmStatic
    fun setRefreshIntent(context: Context, views: RemoteViews, widgetId: Int) {
        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaGift")
        val giftId = WidgetPreferences.getGiftId(context, widgetId, "com.priletro.fa.FaGift")
        // Null ids become empty values, so member 7 with no gift yields giftId=&memberId=7.
        val launchIntent = DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, Uri.parse("FaGift://refresh?giftId=${giftId ?: ""}&memberId=${memberId ?: ""}&message=refresh&homeWidget"))
        views.setOnClickPendingIntent(ViewIds.giftImage, launchIntent)
    }

    @JvmStatic
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int) {
        val views = RemoteViews(context.packageName, LayoutIds.giftLayout)

        // Set before any check so the message-only views from early returns also get the
        // background.
        val backgroundColor = HomeWidgetPlugin.getData(context).getString("backgroundColor", null)
        if (backgroundColor != null) {
            try {
                val color = Color.parseColor(backgroundColor)
                views.setInt(ViewIds.giftBackground, "setBackgroundColor", color)
            } catch (_: Exception) {}
        }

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

        val memberId = WidgetPreferences.getMemberId(context, widgetId, "com.priletro.fa.FaGift")
        if (memberId == null) {
            val message = context.getString(StringIds.noMember)
            showMessage(context, views, message, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
            return
        }

        // The member is checked before the gift, so a widget missing both shows noMember.
        val giftId = WidgetPreferences.getGiftId(context, widgetId, "com.priletro.fa.FaGift")
        if (giftId == null) {
            val message = context.getString(StringIds.noGift)
            showMessage(context, views, message, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
            return
        }
        // The recorded pair lists the member first, the reverse of the image key: member 7 and
        // gift 3 give 7|3 here but Gift_3_7 in getImagePath.
        WidgetPreferences.recordMemberGift(context, "FaMemberGiftConfig", "$memberId|$giftId")

        val imagePath = getImagePath(context, widgetId)
        val imageFile = imagePath?.let { File(it) }
        // Null when the path is unset, the file is missing or decodeFile cannot read it, and each
        // of these leads to noImage.
        val bitmap: Bitmap? = if (imageFile?.exists() == true) BitmapFactory.decodeFile(imageFile.absolutePath) else null
        if (bitmap != null) {
            views.setImageViewBitmap(ViewIds.giftImage, bitmap)
            views.setViewVisibility(ViewIds.giftText, View.GONE)
        } else {
            val message = context.getString(StringIds.noImage)
            showMessage(context, views, message, widgetId)
        }

        // Needed here since the success branch bypasses showMessage, which otherwise binds the
        // tap.
        setRefreshIntent(context, views, widgetId)
        appWidgetManager.updateAppWidget(widgetId, views)
    }
}
