// The start: Robolectric stands in for the phone and its launcher. It loads the widget data the
// app would write, places a widget, opens its configure screen, makes the given taps and lets the
// provider draw the widget; it prints what each screen shows and writes PNGs under target/start/.
//   mvn -q test -Dtest=StartRunner -Dwidget=FaTaskListX -Ddata=start/sample.json -Dtaps="Mia,Save,Read a book"
package start

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is cleared at each run, so the PNGs are only from this run.
     */
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }
    private var shots = 0

    @Test
    fun start() {
        // {dir} is the data file's folder, {today} the date in the image keys and {dateCode} the
        // date code of taskListXData.
        val file = File(System.getProperty("data", "start/sample.json")).absoluteFile
        // Placeholders are replaced in the raw text before parsing, so they may stand inside
        // strings. {today} gives the underscored date and {dateCode} the ISO one.
        Host.loadWidgetData(context, JSONObject(file.readText()
            .replace("{dir}", file.parent)
            .replace("{today}", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd")))
            .replace("{dateCode}", LocalDate.now().toString())))
        // The widget property is a class name inside com.priletro.fa.
        val provider = Class.forName("com.priletro.fa." + System.getProperty("widget", "FaTaskListX"))
            .asSubclass(AppWidgetProvider::class.java)
        // Taps are split at commas, trimmed and blanks dropped, so no tapped text can hold a
        // comma.
        val taps = ArrayDeque(System.getProperty("taps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() })

        val (widgetId, configure) = Host.place(context, provider)
        val host = shadowOf(AppWidgetManager.getInstance(context))
        println("placed ${provider.simpleName} as widget $widgetId")

        val screen = Robolectric.buildActivity(configure, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get()
        show(configure.simpleName, screen.window.decorView)
        // Taps go to the configure screen until it finishes; the rest go to the widget.
        while (taps.isNotEmpty() && !screen.isFinishing) {
            tap(screen.window.decorView, taps.removeFirst())
            // A screen that finished on this tap is not drawn again.
            if (!screen.isFinishing) show(configure.simpleName, screen.window.decorView)
        }
        println("${configure.simpleName} " + if (screen.isFinishing) "closed with " +
            (if (shadowOf(screen).resultCode == Activity.RESULT_OK) "RESULT_OK" else "RESULT_CANCELED") else "still open")

        // The host's update of the placed widget.
        host.getAppWidgetProviderFor(widgetId).onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(widgetId))
        show("widget", host.getViewFor(widgetId))
        while (taps.isNotEmpty()) {
            tap(host.getViewFor(widgetId), taps.removeFirst())
            // The provider handles the click's broadcast before the started activity is looked
            // for.
            shadowOf(Looper.getMainLooper()).idle()
            // Taking the started activity off the queue keeps it from being reported again.
            shadowOf(context).nextStartedActivity?.let { println("opened ${it.component?.shortClassName} with ${it.dataString}") }
            show("widget", host.getViewFor(widgetId))
        }
    }

    private fun tap(root: View, word: String) {
        println("tap \"$word\"")
        Host.tap(root, word)
    }

    private fun show(name: String, view: View) {
        // Pending work runs first so the drawing shows its effect.
        shadowOf(Looper.getMainLooper()).idle()
        // A widget view is not in a window and has no size, so it gets width 360 and its own
        // height, but at least 360: content 200 tall gives 360, content 500 tall gives 500.
        if (!view.isAttachedToWindow) {
            val width = View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY)
            view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.measure(width, View.MeasureSpec.makeMeasureSpec(maxOf(view.measuredHeight, 360), View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Shots are numbered in order; the third, if of the widget, is 03-widget.png.
        val png = File(out, "%02d-%s.png".format(++shots, name))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name ($png)")
        Host.texts(view).forEach { println("   $it") }
    }
}
