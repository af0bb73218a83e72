/*
 * Checks the task-list widget's configure screen and its drawn layout under Robolectric in native
 * graphics mode, so bitmaps and pixel colours are real. withTaskList adds to the family data one
 * taskListXData entry for Mia, whose five tasks cover a fast task, a task with several check-ins,
 * a task without fast check-in, a pending task and a done task; TaskListTapsTest reuses it. Each
 * test loads data, places and configures a widget through WidgetTestData.configure, then reads the
 * view that the shadow widget host keeps for that id.
 */
import WidgetTestData.configure
import WidgetTestData.family
import WidgetTestData.image
import WidgetTestData.widgetView
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.repository.WidgetPreferences
import client.ClientIdProvider
import com.priletro.fa.FaTaskListConfigureActivity
import com.priletro.fa.FaTaskListX
import com.priletro.fa.R
import es.antonborri.home_widget.HomeWidgetPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TaskListWidgetTest {
    private val context = RuntimeEnvironment.getApplication()

    companion object {
        // Booleans and numbers are written unquoted, so they stay JSON types; latestCheckInId is
        // always "c-" plus the id, which the tap tests expect in records and deep links.
        fun task(id: String, title: String, status: String, reward: Int, fast: Boolean = true, multi: Boolean = false, count: Int = 0) =
            """{"id": "$id", "familyId": "family-1", "title": "$title", "color": "#52AAB3", "supportFastCheckIn": $fast,
                "rewardPoint": $reward, "status": "$status", "supportMultipleCheckInsPerDay": $multi, "todaysCheckInCount": $count,
                "latestCheckInId": "c-$id"}"""

        /** The family's data with Mia's task list dated dateCode. */
        fun withTaskList(dateCode: String = LocalDate.now().toString()): JSONObject = family().put("taskListXData", JSONObject("""{"list": [{
            "member": {"id": "m2", "familyId": "family-1", "type": "child", "nickName": "Mia", "roleName": "Child"},
            "dateCode": "$dateCode", "headerText": "5 tasks today", "footerText": "Keep going!", "subtitle": "Today", "note": "Be kind",
            "tasks": [${task("t1", "Read a book", "normal", 5)}, ${task("t3", "Drink water", "normal", 1, multi = true, count = 2)},
                      ${task("t4", "Skip sweets", "normal", -3, fast = false, multi = true)}, ${task("t2", "Tidy the room", "pending", 10)},
                      ${task("t5", "Feed the cat", "success", 2)}]}]}""").getJSONArray("list"))
    }

    /**
     * The options panel and its title, which also serve as the error panel.
     */
    private fun settings(screen: Activity) = screen.findViewById<View>(R.id.options_layout) to screen.findViewById<TextView>(R.id.options_title)

    /**
     * The parent of the title text is taken as the task's row.
     */
    private fun row(widgetId: Int, title: String) = Host.find(widgetView(widgetId), title)!!.parent as View

    /**
     * Reads the pixel at (12, 12) of the icon's bitmap as its colour.
     */
    private fun iconColor(row: View, id: Int) = (row.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap.getPixel(12, 12)

    @Test
    fun configureAndDrawTodaysTasksOfTheChosenMember() {
        // Only m2 gets an avatar key, so Dad's row has no image.
        Host.loadWidgetData(context, withTaskList()
            .put("styleSheet", JSONObject().put("background1", "#FFF8E1"))
            .put("HomeWidgetMemberAvatar_m2", image))
        val (id, screen) = configure(FaTaskListX::class.java)
        // The background1 colour is expected on the parent of the options scroll view.
        assertEquals(Color.parseColor("#FFF8E1"), (screen.window.decorView.findViewById<View>(R.id.options_scroll_view).parent as View)
            .let { (it.background as ColorDrawable).color })
        // Each avatar is found in the parent of the member's nickname text.
        val avatars = listOf("Dad", "Mia").map { (Host.find(screen.window.decorView, it)!!.parent as View).findViewById<ImageView>(R.id.config_member_item_avatar) }
        assertEquals(View.GONE, avatars[0].visibility)
        assertNotNull((avatars[1].drawable as BitmapDrawable).bitmap)

        listOf("Mia", "Save").forEach { Host.tap(screen.window.decorView, it) }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Saving writes the member config under FaMemberConfigTaskListX and the client id under a
        // token key for that member.
        assertTrue(JSONObject(HomeWidgetPlugin.getData(context).getString("FaMemberConfigTaskListX", null)!!).has("m2"))
        assertEquals(ClientIdProvider.getClientId(), HomeWidgetPlugin.getData(context).getString("FaTaskListXMemberToken_m2", null))

        val texts = Host.texts(widgetView(id))
        // Only Drink water shows a count ("2"): it allows several check-ins and has 2 today. Skip
        // sweets also allows several but has 0, and its count view is checked as hidden below.
        // Rewards are shown signed, as in "+5" and "-3".
        assertEquals(listOf("Mia", "Today", "Refresh", "Open", "5 tasks today", "Be kind",
            "Read a book", "+5", "Drink water", "2", "+1", "Skip sweets", "-3", "Tidy the room", "+10", "Feed the cat", "+2",
            "Keep going!"), texts)

        val fast = row(id, "Read a book")
        val normal = row(id, "Skip sweets")
        val pending = row(id, "Tidy the room")
        val success = row(id, "Feed the cat")
        // The status icon colour differs for each state; the fast row is normal and not done.
        assertEquals(listOf("#F9A825", "#757575", "#EF6C00", "#43A047").map { Color.parseColor(it) },
            listOf(fast, normal, pending, success).map { iconColor(it, R.id.status_icon) })
        // The check icon stays grey for tasks that are not yet pending or done.
        assertEquals(listOf("#E0E0E0", "#E0E0E0", "#FFB74D", "#66BB6A").map { Color.parseColor(it) },
            listOf(fast, normal, pending, success).map { iconColor(it, R.id.check_icon) })
        // Only the done task has its title struck through.
        val strike = listOf(fast, pending, success).map { it.findViewById<TextView>(R.id.task_title).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0 }
        assertEquals(listOf(false, false, true), strike)
        assertEquals(View.GONE, normal.findViewById<View>(R.id.check_in_count).visibility)
    }

    @Test
    fun errorPanelShowsWhenTokenOrMembersAreMissingAndSaveNeedsAMember() {
        // The same family data, but with no account token.
        Host.loadWidgetData(context, family().apply { remove("accountToken") })
        val (_, noToken) = configure(FaTaskListX::class.java)
        assertEquals(View.VISIBLE, settings(noToken).first.visibility)
        assertEquals("Sign in to the app first.", settings(noToken).second.text.toString())

        // members is a string here, and loadWidgetData stores it as it is.
        Host.loadWidgetData(context, JSONObject().put("accountToken", "token").put("members", "[]"))
        val (_, noMembers) = configure(FaTaskListX::class.java)
        assertEquals("No members yet. Add them in the app first.", settings(noMembers).second.text.toString())

        Host.loadWidgetData(context, family())
        val (id, screen) = configure(FaTaskListX::class.java)
        assertEquals(View.GONE, settings(screen).first.visibility)
        Host.tap(screen.window.decorView, "Save")
        // Save without a member keeps the screen open, shows a message and stores no member.
        assertFalse(screen.isFinishing)
        assertEquals("Please choose a member.", settings(screen).second.text.toString())
        assertEquals(View.VISIBLE, settings(screen).first.visibility)
        assertNull(WidgetPreferences.getMemberId(context, id, "com.priletro.fa.FaTaskListX"))
    }

    @Test
    fun switchesAreSavedForEachWidget() {
        Host.loadWidgetData(context, withTaskList())
        // Both switches are tapped on the first widget. By the assertions below, skip approval
        // starts off and open in switch mode starts on, so each tap flips its switch.
        val (first, _) = configure(FaTaskListX::class.java, "Mia", "Skip approval", "Open in switch mode", "Save")
        // Each configure call places a new widget with its own id, so the settings must stay
        // apart.
        val (second, _) = configure(FaTaskListX::class.java, "Dad", "Save")
        val scope = "com.priletro.fa.FaTaskListX"
        assertEquals(listOf(true, false), listOf(WidgetPreferences.isSkipApproval(context, first, scope), WidgetPreferences.isOpenInSwitchMode(context, first, scope)))
        assertEquals(listOf(false, true), listOf(WidgetPreferences.isSkipApproval(context, second, scope), WidgetPreferences.isOpenInSwitchMode(context, second, scope)))

    }

    @Test
    fun widgetShowsAMessageWhenThereIsNoListForToday() {
        // The list is dated yesterday, so there is nothing for today.
        Host.loadWidgetData(context, withTaskList(LocalDate.now().minusDays(1).toString()))
        val (id, _) = configure(FaTaskListX::class.java, "Mia", "Save")
        val view = widgetView(id)
        // The member name and the subtitle fall back to "--", and the task list is hidden.
        assertEquals(listOf("--", "--", "Refresh", "Open", "No task to show."), Host.texts(view))
        assertEquals(View.GONE, view.findViewById<View>(R.id.task_list).visibility)
    }

    @Test
    fun olderTaskListScreenConfiguresTheTaskListWidget() {
        Host.loadWidgetData(context, withTaskList())
        val (id, _) = Host.place(context, FaTaskListX::class.java)
        // The older configure activity is opened for the same widget id, in place of the one the
        // provider's metadata names.
        val screen = Robolectric.buildActivity(FaTaskListConfigureActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        listOf("Mia", "Save").forEach { Host.tap(screen.window.decorView, it) }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("m2", WidgetPreferences.getMemberId(context, id, "com.priletro.fa.FaTaskListX"))
        // Index 6 is the first row title, after the five header texts and the note.
        assertEquals("Read a book", Host.texts(widgetView(id))[6])
    }
}
