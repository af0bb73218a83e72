/*
 * Checks the repositories against data written the way the app writes it. Lists keep their entries
 * up to the first unreadable one, style sheets fall back to defaults, task status updates re-sort
 * and save only the matching record, and widget preferences stay separate per widget id and
 * provider.
 */
import app.model.DailyTasks
import app.model.MemberHomeWidgetItem
import app.model.StyleSheet
import app.model.TaskHomeWidgetItem
import app.model.TaskStatus
import app.repository.AchievementRepository
import app.repository.GiftRepository
import app.repository.MemberRepository
import app.repository.StyleSheetRepository
import app.repository.TaskListXRepository
import app.repository.TaskRepository
import app.repository.WidgetPreferences
import es.antonborri.home_widget.HomeWidgetPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.Host

/**
 * Robolectric supplies a real application context, so the widget data and the preferences files
 * can be written and read back.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun repositoriesReadWhatTheAppWroteUpToABadEntry() {
        // In each list the second entry is incomplete or not an object. Only achievements are
        // fully readable.
        Host.loadWidgetData(context, JSONObject("""{
            "members": [{"id": "m1", "type": "parent", "nickName": "Dad", "roleName": "Parent"}, {"id": "m2"},
                        {"id": "m3", "type": "child", "nickName": "Leo", "roleName": "Child"}],
            "tasks": [{"id": "t1", "title": "Read"}, {"title": "no id"}, {"id": "t3", "title": "Run"}],
            "gifts": [{"id": "g1", "title": "Ice cream"}, "bad"],
            "achievements": [{"id": "a1", "title": "Bookworm"}, {"id": "a2", "title": "Early bird"}]
        }"""))

        // m3 is complete but is still dropped, because reading stops at the bad m2 entry. The same
        // holds for t3 after the entry without an id, and for everything after "bad" in gifts.
        assertEquals(listOf("Dad"), MemberRepository.loadMembers(context).map { it.nickName })
        assertEquals(listOf("t1"), TaskRepository.loadTasks(context).map { it.id })
        assertEquals(listOf("Ice cream"), GiftRepository.loadGifts(context).map { it.title })
        assertEquals(listOf("a1", "a2"), AchievementRepository.loadAchievements(context).map { it.id })
    }

    @Test
    fun styleSheetFallsBackFieldByFieldAndWhollyOnBadJson() {
        // Fields missing from the JSON keep their DEFAULT values, while fields present replace
        // them one by one.
        val partial = StyleSheetRepository.parseStyleSheet("""{"name": "night", "background1": "#000000", "onPrimary": "#111111"}""")
        assertEquals(StyleSheet.DEFAULT.copy(name = "night", background1 = "#000000", onPrimary = "#111111"), partial)

        assertEquals(StyleSheet.DEFAULT, StyleSheetRepository.parseStyleSheet("not json"))
        // No style sheet is stored in this test, so loading gives DEFAULT.
        assertEquals(StyleSheet.DEFAULT, StyleSheetRepository.loadStyleSheet(context))
    }

    /**
     * The id doubles as the title, and count sets todaysCheckInCount, as the checks below show.
     */
    private fun task(id: String, status: TaskStatus, count: Int = 0) =
        TaskHomeWidgetItem(id, "f1", id, "#52AAB3", true, 5, status, false, count, null)

    @Test
    fun updateTaskStatusCountsResortsAndSavesTheMatchingRecord() {
        val mia = MemberHomeWidgetItem("m2", "f1", "child", "Mia", "Child")
        val dad = mia.copy(id = "m1", nickName = "Dad")
        val tasks = listOf(task("t1", TaskStatus.NORMAL, 2), task("t2", TaskStatus.NORMAL), task("t3", TaskStatus.PENDING))
        // Three records share the same tasks, but only the last one matches both the member m2 and
        // the date 2026-12-12.
        TaskListXRepository.saveTasks(context, listOf(
            DailyTasks(dad, "2026-12-12", tasks, "h", "f", "s", "n"),
            DailyTasks(mia, "2026-12-11", tasks, "h", "f", "s", "n"),
            DailyTasks(mia, "2026-12-12", tasks, "h", "f", "s", "n")))

        // t1 moves from NORMAL to SUCCESS and goes last, after t2 (NORMAL) and t3 (PENDING).
        // Passing true raises its count from 2 to 3.
        val updated = TaskListXRepository.updateTaskStatus(context, "m2", "2026-12-12", "t1", TaskStatus.SUCCESS, true)!!
        assertEquals(listOf("t2", "t3", "t1"), updated.tasks.map { it.id })
        assertEquals(3, updated.tasks.last().todaysCheckInCount)
        val stored = TaskListXRepository.loadTasks(context)
        // Only the matching record, at index 2, is replaced. The other member's record and the
        // other date keep the original tasks.
        assertEquals(updated, stored[2])
        assertEquals(tasks, stored[0].tasks)
        assertEquals(tasks, stored[1].tasks)

        // With false the count is left alone, so t2 stays at 0.
        val sameCount = TaskListXRepository.updateTaskStatus(context, "m2", "2026-12-12", "t2", TaskStatus.PENDING, false)!!
        assertEquals(0, sameCount.tasks.first { it.id == "t2" }.todaysCheckInCount)

        // An unknown date or task id gives null. The findTask check below shows that neither call
        // changed the stored record.
        assertNull(TaskListXRepository.updateTaskStatus(context, "m2", "2026-12-13", "t1", TaskStatus.SUCCESS, true))
        assertNull(TaskListXRepository.updateTaskStatus(context, "m2", "2026-12-12", "t9", TaskStatus.SUCCESS, true))
        assertEquals(sameCount, TaskListXRepository.findTask(context, "m2", "2026-12-12"))
    }

    @Test
    fun widgetPreferencesKeepEachWidgetApartAndRecordOneLatestTimePerId() {
        // Widgets 1 and 2 under one provider keep separate member ids. Widget 1's gift id does not
        // leak to widget 2, and another provider name sees nothing.
        WidgetPreferences.setMemberId(context, 1, "com.priletro.fa.FaGift", "m1")
        WidgetPreferences.setMemberId(context, 2, "com.priletro.fa.FaGift", "m2")
        WidgetPreferences.setGiftId(context, 1, "com.priletro.fa.FaGift", "g1")
        assertEquals("m1", WidgetPreferences.getMemberId(context, 1, "com.priletro.fa.FaGift"))
        assertEquals("m2", WidgetPreferences.getMemberId(context, 2, "com.priletro.fa.FaGift"))
        assertNull(WidgetPreferences.getGiftId(context, 2, "com.priletro.fa.FaGift"))
        assertNull(WidgetPreferences.getMemberId(context, 1, "com.priletro.fa.FaBalanceTrend"))

        // The history maps each id to the time it was last recorded. The 5 ms sleep makes the
        // second recording of m1|g1 strictly later, and recording again replaces the time without
        // adding a key.
        WidgetPreferences.recordMemberGift(context, "FaMemberGiftConfig", "m1|g1")
        val first = JSONObject(HomeWidgetPlugin.getData(context).getString("FaMemberGiftConfig", null)!!).getLong("m1|g1")
        Thread.sleep(5)
        WidgetPreferences.recordMemberGift(context, "FaMemberGiftConfig", "m2|g1")
        WidgetPreferences.recordMemberGift(context, "FaMemberGiftConfig", "m1|g1")
        val history = JSONObject(HomeWidgetPlugin.getData(context).getString("FaMemberGiftConfig", null)!!)
        assertEquals(setOf("m1|g1", "m2|g1"), history.keys().asSequence().toSet())
        assertTrue(history.getLong("m1|g1") > first)
    }
}
