/*
 * Drives taps on a placed task-list widget under Robolectric and checks what each tap leaves
 * behind: the stored task, the redrawn rows, JSON records added to the widget data, and any
 * activity started with a deep link. Each test first calls placed, which loads Mia's list, sets
 * the per-widget preferences under scope and draws the widget once, so that rows can be found by
 * their titles. tap then idles the main looper, so the work a click posts is finished before the
 * assertions read any state.
 */
import TaskListWidgetTest.Companion.withTaskList
import WidgetTestData.widgetView
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import app.model.TaskStatus
import app.repository.TaskListXRepository
import app.repository.WidgetPreferences
import com.priletro.fa.FaTaskListX
import com.priletro.fa.MainActivity
import es.antonborri.home_widget.HomeWidgetPlugin
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TaskListTapsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * ISO form (yyyy-MM-dd), the same as the default dateCode of withTaskList;
     * WidgetTestData.today uses underscores instead.
     */
    private val today = LocalDate.now().toString()
    /**
     * The preference scope is the provider's full class name, and every WidgetPreferences call in
     * these tests passes this same string.
     */
    private val scope = "com.priletro.fa.FaTaskListX"

    /** A task-list widget set up for Mia (or for no one) and drawn by its provider. */
    private fun placed(memberId: String? = "m2", skipApproval: Boolean = false): Int {
        // The data is loaded before onUpdate, so the first draw already has Mia's list to show.
        Host.loadWidgetData(context, withTaskList())
        val (id, _) = Host.place(context, FaTaskListX::class.java)
        // With a null memberId no member is stored, which leaves the widget without a member; the
        // refresh test relies on this.
        memberId?.let { WidgetPreferences.setMemberId(context, id, scope, it) }
        WidgetPreferences.setSkipApproval(context, id, scope, skipApproval)
        // Host.place only creates the widget with its initial layout, so onUpdate is called here
        // in place of the launcher's first update.
        FaTaskListX().onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(id))
        return id
    }

    private fun tap(widgetId: Int, word: String) {
        Host.tap(widgetView(widgetId), word)
        // A click posts its work to the main looper; idling runs that work before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the task back for Mia (m2) and today; the !! and first throw if the list or the task
     * is missing, which fails the test.
     */
    private fun stored(taskId: String) = TaskListXRepository.findTask(context, "m2", today)!!.tasks.first { it.id == taskId }

    /**
     * A key that was never written reads as "[]", so length() is 0 when nothing was recorded.
     */
    private fun records(key: String) = JSONArray(HomeWidgetPlugin.getData(context).getString(key, "[]")!!)

    /**
     * Takes the next started activity, asserts that it is MainActivity and returns its deep link;
     * null when nothing was started.
     */
    private fun opened() = shadowOf(context).nextStartedActivity?.let { assertEquals(MainActivity::class.java.name, it.component!!.className); it.dataString }

    @Test
    fun fastCheckInIsSavedAtOnceRedrawnAndRecorded() {
        val id = placed()
        tap(id, "Read a book")
        // t1 is a normal fast-check-in task that needs approval, so a single tap leaves it PENDING
        // with a count of 1.
        assertEquals(TaskStatus.PENDING to 1, stored("t1").let { it.status to it.todaysCheckInCount })
        // The filter drops texts that start with a digit or sign ("+5", "2", "-3", "5 tasks
        // today"); drop(5) then removes Mia, Today, Refresh, Open and Be kind, and dropLast(1)
        // removes the footer. In the expected order Read a book has moved from first to third.
        assertEquals(listOf("Drink water", "Skip sweets", "Read a book", "Tidy the room", "Feed the cat"),
            Host.texts(widgetView(id)).filter { it[0].isLetter() }.drop(5).dropLast(1))
        val record = records("FaTaskListXCheckIns").getJSONObject(0)
        // taskStatus is the status the task had before the tap.
        assertEquals(listOf(id, "t1", "NORMAL", "c-t1"), listOf("widgetId", "taskId", "taskStatus", "latestCheckInId").map(record::get))
        assertNull(opened())
    }

    @Test
    fun checkInSkippingApprovalIsDoneAtOnce() {
        val id = placed(skipApproval = true)
        tap(id, "Drink water")
        // t3 allows several check-ins and starts with 2, so with approval skipped it goes straight
        // to SUCCESS with 3.
        assertEquals(TaskStatus.SUCCESS to 3, stored("t3").let { it.status to it.todaysCheckInCount })
    }

    @Test
    fun tapOnATaskThatIsGoneChangesNothingButIsRecorded() {
        val id = placed()
        val data = HomeWidgetPlugin.getData(context)
        // Changing the stored header makes any redraw from storage visible in the widget.
        val before = data.getString("taskListXData", null)!!.replace("5 tasks today", "changed by the app")
        data.edit().putString("taskListXData", before).commit()
        // The click broadcast is sent by hand because no row has the task id "gone".
        context.sendBroadcast(Intent(context, FaTaskListX::class.java).setAction("ACTION_TASK_CLICK")
            .putExtra("clickType", "button").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra("taskId", "gone").putExtra("taskStatus", "NORMAL").putExtra("memberId", "m2").putExtra("dateCode", today))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, data.getString("taskListXData", null))
        // The widget still shows the old header, so no redraw happened.
        assertEquals("5 tasks today", Host.texts(widgetView(id))[4])
        assertEquals("gone", records("FaTaskListXCheckIns").getJSONObject(0).getString("taskId"))
    }

    @Test
    fun pendingTaskOrOneWithoutFastCheckInOpensTheCheckInSheet() {
        val id = placed()
        tap(id, "Tidy the room")
        // t2 is already pending; the link carries its latestCheckInId, and openInSwitchMode is
        // true because it was never set.
        assertEquals("FaTaskListX://openCheckInBottomSheet?memberId=m2&checkInId=c-t2&taskId=t2&dateCode=$today&openInSwitchMode=true", opened())
        tap(id, "Skip sweets")
        // t4 has no fast check-in, so it opens the sheet even though its status is normal.
        assertEquals("FaTaskListX://openCheckInBottomSheet?memberId=m2&checkInId=c-t4&taskId=t4&dateCode=$today&openInSwitchMode=true", opened())
        assertEquals(TaskStatus.PENDING to TaskStatus.NORMAL, stored("t2").status to stored("t4").status)
        assertEquals(0, records("FaTaskListXCheckIns").length())
    }

    @Test
    fun refreshRecordsARequestForTheMemberAndTodayOnlyWithAMember() {
        val id = placed()
        tap(id, "Refresh")
        val request = records("FaTaskListXRefreshRequests").getJSONObject(0)
        assertEquals("m2" to today, request.getString("memberId") to request.getString("dateCode"))

        // placed writes the data key by key and leaves the records key in place, so the count
        // below still includes the first request.
        val lonely = placed(memberId = null)
        tap(lonely, "Refresh")
        assertEquals(1, records("FaTaskListXRefreshRequests").length())
    }

    @Test
    fun openOpensTheMembersTaskListInTheApp() {
        val id = placed()
        // This is set after the widget was drawn, and the expected link still carries false.
        WidgetPreferences.setOpenInSwitchMode(context, id, scope, false)
        tap(id, "Open")
        assertEquals("FaTaskListX://openTaskListByMember?memberId=m2&openInSwitchMode=false", opened())
    }
}
