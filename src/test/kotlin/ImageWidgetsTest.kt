/*
 * Runs each image widget end to end: it loads family data with images, opens the widget's
 * configure screen with a sequence of tapped labels, then checks the saved choice, the
 * configuration history in the widget data, and what the drawn widget shows. Further tests cover
 * the messages shown when data is missing, an unreadable image, a save without a choice, and the
 * two dedicated configure activities.
 */
import WidgetTestData.configure
import WidgetTestData.family
import WidgetTestData.image
import WidgetTestData.today
import WidgetTestData.widgetView
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.repository.WidgetPreferences
import app.widget.fa.GiftWidget
import com.priletro.fa.FaAchievement
import com.priletro.fa.FaBalanceTrend
import com.priletro.fa.FaGift
import com.priletro.fa.FaProductivity
import com.priletro.fa.FaTaskDaily
import com.priletro.fa.FaTaskMonthly
import com.priletro.fa.FaTaskWeekly
import com.priletro.fa.MainActivity
import com.priletro.fa.R
import es.antonborri.home_widget.HomeWidgetPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import start.Host
import java.io.File

/**
 * Robolectric runs the activities and the widget manager in the JVM, and each test starts from an
 * empty application.
 */
@RunWith(RobolectricTestRunner::class)
class ImageWidgetsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Loads the family data with each given key set to the test image, for example "Gift_g1_m2"
     * for gift g1 of member m2.
     */
    private fun load(vararg images: String) =
        Host.loadWidgetData(context, family().apply { images.forEach { put(it, image) } })

    /**
     * A screen that saved a choice closes itself with RESULT_OK.
     */
    private fun saved(screen: Activity) {
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    /**
     * An image counts as shown when the image view holds a decoded bitmap and the message text is
     * hidden.
     */
    private fun assertShowsImage(widgetId: Int) {
        val view = widgetView(widgetId)
        assertNotNull((view.findViewById<ImageView>(R.id.widget_image).drawable as? BitmapDrawable)?.bitmap)
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.widget_text).visibility)
    }

    private fun message(widgetId: Int) = widgetView(widgetId).findViewById<TextView>(R.id.widget_text).text.toString()

    /**
     * Returns the ids in the history object under the key, or an empty list when nothing was
     * recorded.
     */
    private fun recorded(key: String) =
        JSONObject(HomeWidgetPlugin.getData(context).getString(key, "{}")!!).keys().asSequence().toList()

    @Test
    fun achievementWidgetShowsTheChosenAchievement() {
        // The image key is the widget type followed by the chosen ids, here achievement a1.
        load("Achievement_a1")
        val (id, screen) = configure(FaAchievement::class.java, "Bookworm", "Save")
        saved(screen)
        assertEquals("a1", WidgetPreferences.getAchievementId(context, id, "com.priletro.fa.FaAchievement"))
        // Saving records the achievement id in the widget data's configuration history.
        assertEquals(listOf("a1"), recorded("FaAchievementConfig"))
        assertShowsImage(id)
    }

    @Test
    fun balanceTrendWidgetShowsTheChosenMember() {
        load("BalanceTrend_m2")
        val (id, screen) = configure(FaBalanceTrend::class.java, "Mia", "Save")
        saved(screen)
        assertEquals("m2", WidgetPreferences.getMemberId(context, id, "com.priletro.fa.FaBalanceTrend"))
        assertShowsImage(id)
    }

    @Test
    fun giftWidgetShowsTheChosenGiftAndItsTapOpensTheAppToRefresh() {
        load("Gift_g1_m2")
        // The gift screen asks for a member first and then a gift. The image key orders them gift
        // first, member second.
        val (id, screen) = configure(FaGift::class.java, "Mia", "Ice cream", "Save")
        saved(screen)
        assertEquals("m2", WidgetPreferences.getMemberId(context, id, "com.priletro.fa.FaGift"))
        assertEquals("g1", WidgetPreferences.getGiftId(context, id, "com.priletro.fa.FaGift"))
        assertEquals(listOf("m2|g1"), recorded("FaMemberGiftConfig"))
        assertShowsImage(id)

        // Tapping the image starts MainActivity with a refresh link that carries the chosen gift
        // and member ids.
        widgetView(id).findViewById<View>(R.id.widget_image).performClick()
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("FaGift://refresh?giftId=g1&memberId=m2&message=refresh&homeWidget", opened.dataString)
    }

    @Test
    fun productivityWidgetShowsTodaysImageOfTheChosenMember() {
        // The image key ends with today's date, so an image for another day would not be shown.
        load("Productivity_m2_$today")
        val (id, screen) = configure(FaProductivity::class.java, "Mia", "Save")
        saved(screen)
        assertEquals(listOf("m2"), recorded("FaMemberConfigProductivity"))
        assertShowsImage(id)
    }

    /**
     * The daily, weekly and monthly widgets share this flow and differ only in the provider and
     * key prefix. Their ids are saved under "com.priletro.fa.Fa" plus that prefix.
     */
    private fun taskWidget(provider: Class<out AppWidgetProvider>, name: String) {
        load("${name}_t2_m2_$today")
        val (id, screen) = configure(provider, "Mia", "Tidy the room", "Save")
        saved(screen)
        assertEquals("m2", WidgetPreferences.getMemberId(context, id, "com.priletro.fa.Fa$name"))
        assertEquals("t2", WidgetPreferences.getTaskId(context, id, "com.priletro.fa.Fa$name"))
        assertShowsImage(id)
    }

    @Test
    fun dailyTaskWidgetShowsTodaysImageOfTheChosenTask() = taskWidget(FaTaskDaily::class.java, "TaskDaily")

    @Test
    fun weeklyTaskWidgetShowsTodaysImageOfTheChosenTask() = taskWidget(FaTaskWeekly::class.java, "TaskWeekly")

    @Test
    fun monthlyTaskWidgetShowsTodaysImageOfTheChosenTask() = taskWidget(FaTaskMonthly::class.java, "TaskMonthly")

    /**
     * NATIVE graphics mode makes the file really decoded, so a file that is not an image fails to
     * load as it would on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun unreadableTaskImageAndPlaceholderShowTheNoImageMessage() {
        val broken = File.createTempFile("broken", ".png").apply { writeText("not an image") }.absolutePath
        // Each widget gets a broken image and a broken placeholder, so neither can stand in for
        // the other.
        for ((provider, key, choice) in listOf(
            Triple(FaTaskDaily::class.java, "TaskDaily_t2_m2_$today", "Tidy the room"),
            Triple(FaTaskMonthly::class.java, "TaskMonthly_t2_m2_$today", "Tidy the room"),
            Triple(FaGift::class.java, "Gift_g1_m2", "Ice cream"),
        )) {
            // substringBefore('_') turns "TaskDaily_t2_m2_…" into "TaskDaily", which is the type
            // in the placeholder key that ConfigStore reads.
            Host.loadWidgetData(context, family().put(key, broken).put("placeholderImage_${key.substringBefore('_')}", broken))
            val (id, screen) = configure(provider, "Mia", choice, "Save")
            saved(screen)
            assertEquals("No image yet. Tap to refresh.", message(id))
        }
    }

    /**
     * Each step supplies one more missing item, so after each redraw the next message in the chain
     * appears.
     */
    @Test
    fun messagesGoTokenAccountMemberItemImageInThatOrder() {
        // The widget is placed without any configuration or widget data.
        val (id, _) = Host.place(context, FaGift::class.java)
        val manager = AppWidgetManager.getInstance(context)
        val data = HomeWidgetPlugin.getData(context)
        // commit writes synchronously, so the redraw that follows reads the new value.
        val steps = listOf<Pair<() -> Unit, String>>(
            {} to "Not signed in. Open the app to sign in.",
            { data.edit().putString("accountToken", "token").commit(); Unit } to "No family account yet. Open the app.",
            { data.edit().putString("accountId", "family-1").commit(); Unit } to "No member chosen.",
            { WidgetPreferences.setMemberId(context, id, "com.priletro.fa.FaGift", "m2") } to "No gift chosen.",
            { WidgetPreferences.setGiftId(context, id, "com.priletro.fa.FaGift", "g1") } to "No image yet. Tap to refresh.")
        for ((step, expected) in steps) {
            step()
            GiftWidget.updateWidget(context, manager, id)
            assertEquals(expected, message(id))
        }
        // Once all settings exist, storing the image under the gift and member key is enough to
        // replace the last message with the image.
        data.edit().putString("Gift_g1_m2", image).commit()
        GiftWidget.updateWidget(context, manager, id)
        assertShowsImage(id)
    }

    @Test
    fun saveWithoutAChoiceClosesCancelledAndSavesNothing() {
        load()
        // Only Save is tapped, so no member is chosen.
        val (id, screen) = configure(FaBalanceTrend::class.java, "Save")
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertNull(WidgetPreferences.getMemberId(context, id, "com.priletro.fa.FaBalanceTrend"))
        // The widget is still drawn, and it shows the missing-member message.
        assertEquals("No member chosen.", message(id))
    }

    /**
     * Starts the daily-task and productivity configure activities directly, passing the widget id
     * in the standard AppWidgetManager extra.
     */
    @Test
    fun olderDailyAndProductivityScreensSaveForTheirWidgets() {
        // Member m2's task t1 and member m1's productivity image for today are loaded, matching
        // the choices tapped below.
        load("TaskDaily_t1_m2_$today", "Productivity_m1_$today")
        val (dailyId, _) = Host.place(context, FaTaskDaily::class.java)
        val daily = Robolectric.buildActivity(com.priletro.fa.FaTaskDailyConfigureActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, dailyId)).setup().get()
        listOf("Mia", "Read a book", "Save").forEach { Host.tap(daily.window.decorView, it) }
        saved(daily)
        // The daily screen records the member and task pair under its own history key.
        assertEquals(listOf("m2|t1"), recorded("FaMemberTaskConfigDaily"))
        assertShowsImage(dailyId)

        val (productivityId, _) = Host.place(context, FaProductivity::class.java)
        val productivity = Robolectric.buildActivity(com.priletro.fa.FaProductivityConfigureActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, productivityId)).setup().get()
        // The productivity screen asks only for a member.
        listOf("Dad", "Save").forEach { Host.tap(productivity.window.decorView, it) }
        saved(productivity)
        assertEquals("m1", WidgetPreferences.getMemberId(context, productivityId, "com.priletro.fa.FaProductivity"))
        assertShowsImage(productivityId)
    }
}
