package app.preferences

import android.content.Context
import android.content.SharedPreferences
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Hands out the widget data file that the app writes through its widget-data plugin.
 */
class PreferencesProvider {
    /**
     * The same file that ConfigStore and MemberTokenStore read and write.
     */
    fun getSharedPreferences(context: Context): SharedPreferences = HomeWidgetPlugin.getData(context)
}
