/*
 * Stores every DailyTasks record as one JSON string under "taskListXData" and serves lookups and a
 * single-task status change on top of it. Each lookup re-reads and re-parses the whole string
 * through loadTasks, then filters by member id and date code. updateTaskStatus loads the full
 * list, swaps in a copy of one record whose tasks are updated and re-sorted by status, and writes
 * the whole list back through saveTasks. Failures are logged and turned into an empty list, false
 * or null rather than thrown.
 */
package app.repository

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import app.di.ServiceLocator
import app.model.DailyTasks
import app.model.TaskHomeWidgetItem
import app.model.TaskStatus
import app.preferences.PreferencesProvider

/**
 * 用於從 SharedPreferences 讀寫 TaskListXData 的儲存庫
 */
object TaskListXRepository {

    fun getPreferences(): PreferencesProvider {
        return ServiceLocator.getPreferencesProvider()
    }

    /**
     * 從 SharedPreferences 中載入任務列表
     * @param context Android 上下文對象
     * @return 任務列表
     */
    fun loadTasks(context: Context): List<DailyTasks> {
        return try {
            val prefs = getPreferences().getSharedPreferences(context)
            val json = prefs.getString("taskListXData", null)
            // Only the first 200 characters are logged, and a missing value prints as null.
            Log.d("TaskListXRepository", "JSON 数据: ${json?.take(200)}")

            if (json != null) {
                // Any exception from fromJsonList lands in the catch below and yields an empty
                // list.
                val list = DailyTasks.fromJsonList(json)
                Log.d("TaskListXRepository", "成功解析 ${list.size} 条数据")
                list
            } else {
                Log.w("TaskListXRepository", "taskListXData 为 null")
                emptyList()
            }
        } catch (e: Exception) {
            Log.e("TaskListXRepository", "加载数据失败", e)
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * 獲取特定成員的所有任務
     * @param context Android 上下文對象
     * @param memberId 成員ID
     * @return 該成員的任務列表
     */
    fun getTasksForMember(context: Context, memberId: String): List<DailyTasks> {
        val allTasks = loadTasks(context)
        return allTasks.filter { it.member.id == memberId }
    }

    /**
     * 按成員ID和日期代碼查找特定任務
     * @param context Android 上下文對象
     * @param memberId 成員ID
     * @param dateCode 日期代碼
     * @return 找到的任務，未找到時返回null
     */
    fun findTask(context: Context, memberId: String, dateCode: String): DailyTasks? {
        // If a member has several records with this date code, the first in stored order wins.
        return getTasksForMember(context, memberId).firstOrNull { it.dateCode == dateCode }
    }

    /**
     * 保存任務數據到 SharedPreferences
     * @param context Android 上下文對象
     * @param dataList 要保存的任務列表
     * @return 成功為true，失敗為false
     */
    fun saveTasks(context: Context, dataList: List<DailyTasks>): Boolean {
        return try {
            val prefs = getPreferences().getSharedPreferences(context)
            val json = DailyTasks.toJsonArray(dataList).toString()
            // The core-ktx edit applies asynchronously by default, so true means the write was
            // queued without throwing, not that it reached disk.
            prefs.edit { putString("taskListXData", json) }
            Log.d("TaskListXRepository", "成功保存 ${dataList.size} 条数据")
            true
        } catch (e: Exception) {
            Log.e("TaskListXRepository", "保存数据失败", e)
            e.printStackTrace()
            false
        }
    }

    /**
     * Ranks NORMAL before PENDING before SUCCESS; the when has no else branch, so a new TaskStatus
     * value needs a branch in both blocks.
     */
    private class StatusComparator: Comparator<TaskHomeWidgetItem> {
        override fun compare(a: TaskHomeWidgetItem, b: TaskHomeWidgetItem): Int {
            val orderA = when (a.status) {
                TaskStatus.PENDING -> 1
                TaskStatus.NORMAL -> 0
                TaskStatus.SUCCESS -> 2
            }
            val orderB = when (b.status) {
                TaskStatus.PENDING -> 1
                TaskStatus.NORMAL -> 0
                TaskStatus.SUCCESS -> 2
            }
            return orderA.compareTo(orderB)
        }
    }

    /**
     * 排序任務
     */
    fun sortTasks(tasks: List<TaskHomeWidgetItem>): List<TaskHomeWidgetItem> {
        // sortedWith is stable and returns a new list: [SUCCESS a, NORMAL b, PENDING c, NORMAL d]
        // becomes [b, d, c, a].
        return tasks.sortedWith(StatusComparator())
    }

    /**
     * 通過成員ID、日期和任務ID增量更新任務狀態
     * @param context Android 上下文對象
     * @param memberId 成員ID
     * @param dateCode 日期代碼
     * @param taskId 要更新狀態的任務ID
     * @param newStatus 新狀態
     * @param countCheckIn 為 true 時，該任務的計數加一
     * @return 更新後的任務對象（記錄不存在、找不到任務或保存失敗時返回null）
     */
    fun updateTaskStatus(
        context: Context,
        memberId: String,
        dateCode: String,
        taskId: String,
        newStatus: TaskStatus,
        countCheckIn: Boolean
    ): DailyTasks? {
        return try {
            // 從 SharedPreferences 加載所有任務列表
            val all = loadTasks(context).toMutableList()  // 所有任務列表

            // An empty list covers both a missing key and a failed load, since loadTasks returns
            // empty in both cases.
            if (all.isEmpty()) {
                Log.w("TaskListXRepository", "无数据可更新")
                return null
            }

            var found: Boolean = false  // 是否已找到並更新對應任務
            var updatedTasks: MutableList<TaskHomeWidgetItem>  // 更新後的任務列表
            var updatedData: DailyTasks? = null  // 更新後的任務列數據

            for (index in all.indices) {
                val item = all[index]
                // 按成員ID和日期代碼查找記錄
                if (item.member.id != memberId || item.dateCode != dateCode) {
                    continue
                }

                updatedTasks = ArrayList(item.tasks.size)

                for (task in item.tasks) {
                    // 通過任務ID查找任務
                    if (task.id == taskId) {
                        // The inner loop does not stop here, so every task in the record with this
                        // id gets the new status and count.
                        found = true

                        // Example: count 3 with countCheckIn true stores 4; with false the status
                        // changes and count stays 3.
                        val count = if (countCheckIn) task.todaysCheckInCount + 1 else task.todaysCheckInCount

                        val updatedTask = task.copy(status = newStatus, todaysCheckInCount = count)
                        updatedTasks.add(updatedTask)
                    } else {
                        updatedTasks.add(task)
                    }
                }

                // If this record lacks taskId, found stays false and the loop moves on to a later
                // record with the same member and date.
                if (found) {
                    // Re-sorting can move the changed task; for example, one set to SUCCESS goes
                    // after all NORMAL and PENDING tasks.
                    val updatedItem = item.copy(
                        tasks = sortTasks(updatedTasks)
                    )
                    // Writing back at the same index keeps every other record and the list order
                    // unchanged when saved.
                    all[index] = updatedItem
                    updatedData = updatedItem
                    break // 找到任務後可以跳出外層循環
                }
            }

            // Nothing is written when no task matched.
            if (!found) {
                Log.w("TaskListXRepository", "未找到任务: memberId=$memberId, dateCode=$dateCode, taskId=$taskId")
                return null
            }

            // 保存更新後的任務列表到 SharedPreferences
            if (saveTasks(context, all)) {
                Log.d("TaskListXRepository", "任务状态更新成功: memberId=$memberId, dateCode=$dateCode, taskId=$taskId -> $newStatus")
                updatedData
            } else {
                Log.e("TaskListXRepository", "保存更新失败")
                null
            }
        } catch (e: Exception) {
            Log.e("TaskListXRepository", "更新任务状态失败", e)
            e.printStackTrace()
            null
        }
    }

}
