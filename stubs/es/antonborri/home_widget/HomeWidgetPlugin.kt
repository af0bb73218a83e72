// Stand-in for the app's widget-data plugin (home_widget), which is not served for Maven. The app
// writes the widget data through it; here it is only the one app-private file that holds that data.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

object HomeWidgetPlugin {
    @JvmStatic
    fun getData(context: Context): SharedPreferences =
        context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
}
