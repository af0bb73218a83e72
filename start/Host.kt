// The launcher's part of the start, which the tests share: loading the widget data the app would
// write, placing a widget as a launcher does, and finding and tapping what a screen shows.
package start

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetPlugin
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

object Host {
    /** Stores each key as the text the app writes: arrays and objects as their JSON. */
    fun loadWidgetData(context: Context, json: JSONObject) {
        val editor = HomeWidgetPlugin.getData(context).edit()
        // Every value goes in as a string, numbers too, so readers parse the text.
        json.keys().forEach { editor.putString(it, json.get(it).toString()) }
        // commit() writes at once, so a provider reading right after sees the data.
        editor.commit()
    }

    /** Places a widget of the provider with its initial layout; gives its id and configure screen. */
    fun place(context: Context, provider: Class<out AppWidgetProvider>): Pair<Int, Class<out Activity>> {
        val info = context.packageManager.getReceiverInfo(ComponentName(context, provider), PackageManager.GET_META_DATA)
            .loadXmlMetaData(context.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // The parser is moved to the appwidget-provider tag, since the first event may be the
        // document start.
        while (info.name != "appwidget-provider") info.next()
        val android = "http://schemas.android.com/apk/res/android"
        val layout = info.getAttributeResourceValue(android, "initialLayout", 0)
        // The configure attribute must give the screen's full class name.
        val configure = Class.forName(info.getAttributeValue(android, "configure")).asSubclass(Activity::class.java)
        return shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, layout) to configure
    }

    /** Clicks the first visible text that reads word, through the nearest view that takes clicks. */
    fun tap(root: View, word: String) {
        var target: View? = find(root, word) ?: error("no \"$word\" on the screen: ${texts(root)}")
        // A text is often not clickable itself, so the click goes to the nearest ancestor with a
        // listener.
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        target?.performClick() ?: error("\"$word\" can't be tapped")
    }

    fun find(view: View, word: String): TextView? {
        // Only each view's own visibility is checked, and a hidden view's subtree is skipped
        // whole; INVISIBLE counts as hidden.
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == word) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), word)?.let { return it }
        return null
    }

    /** The visible texts, in layout order; a switch shows as its state. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = when {
            // A switch is a TextView too, so this case comes first; find still matches a switch by
            // its label.
            view is CompoundButton -> listOf("switch [${if (view.isChecked) "on" else "off"}]")
            view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
            else -> emptyList()
        }
        // A view's own text comes before its children's, depth first.
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }
}
