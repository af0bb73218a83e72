/*
 * Shared fixtures for the widget tests: the data of a signed-in family as JSON, a helper that
 * places a widget and drives its configure screen, and a lookup of the view the shadow widget host
 * keeps for an id.
 */
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.view.View
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The widget data of a signed-in family, as the app writes it; image keys point at start/sample.png. */
object WidgetTestData {
    /**
     * Resolved against the working directory of the test run.
     */
    val image: String = File("start/sample.png").absolutePath
    /**
     * Uses underscores, unlike the ISO dateCode in taskListXData.
     */
    val today: String = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd"))

    fun family() = JSONObject("""{
        "accountToken": "token", "accountId": "family-1",
        "members": [{"id": "m1", "type": "parent", "nickName": "Dad", "roleName": "Parent"},
                    {"id": "m2", "type": "child", "nickName": "Mia", "roleName": "Child"}],
        "tasks": [{"id": "t1", "title": "Read a book"}, {"id": "t2", "title": "Tidy the room"}],
        "gifts": [{"id": "g1", "title": "Ice cream"}],
        "achievements": [{"id": "a1", "title": "Bookworm"}]
    }""")

    /** Places a widget of the provider, opens its configure screen and makes the taps there. */
    fun configure(provider: Class<out AppWidgetProvider>, vararg taps: String): Pair<Int, Activity> {
        val context = RuntimeEnvironment.getApplication()
        // The configure screen class is read from the provider's widget metadata.
        val (widgetId, screenClass) = Host.place(context, provider)
        // The screen gets the widget id as an intent extra, as a launcher passes it.
        val screen = Robolectric.buildActivity(screenClass, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get()
        // The taps are made in order; Host.tap throws if a word is missing or can't be tapped.
        taps.forEach { Host.tap(screen.window.decorView, it) }
        return widgetId to screen
    }

    /**
     * Returns the view the shadow host holds for the id, which reflects the latest update.
     */
    fun widgetView(widgetId: Int): View =
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId)
}
