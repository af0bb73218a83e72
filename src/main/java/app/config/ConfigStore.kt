package app.config

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * The app's account settings and widget look, read from the widget data the app writes.
 */
object ConfigStore {
    /** Placeholder image a widget of this type shows behind its messages. */
    fun getImagePath(context: Context, type: String): String? =
        HomeWidgetPlugin.getData(context).getString("placeholderImage_$type", null)

    /**
     * Every getter here returns null until the app has written that key.
     */
    fun getTextColor(context: Context): String? =
        HomeWidgetPlugin.getData(context).getString("textColor", null)

    fun getAccountToken(context: Context): String? =
        HomeWidgetPlugin.getData(context).getString("accountToken", null)

    fun getAccountId(context: Context): String? =
        HomeWidgetPlugin.getData(context).getString("accountId", null)
}
