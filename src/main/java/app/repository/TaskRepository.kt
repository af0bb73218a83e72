/*
 * Parses the JSON array under the "tasks" key into Task objects holding each element's id and
 * title, swallowing errors after printing them.
 */
package app.repository

import android.content.Context
import app.di.ServiceLocator
import app.model.Task
import app.preferences.PreferencesProvider
import org.json.JSONArray

object TaskRepository {

    fun getPreferences(): PreferencesProvider {
        return ServiceLocator.getPreferencesProvider()
    }

    fun loadTasks(context: Context): List<Task> {
        val tasks = mutableListOf<Task>()

        try {
            val prefs = getPreferences().getSharedPreferences(context)
            // No stored string means an empty list.
            val tasksJson = prefs.getString("tasks", null) ?: return tasks
            val tasksArray = JSONArray(tasksJson)

            for (i in 0 until tasksArray.length()) {
                val taskObj = tasksArray.getJSONObject(i)
                val task = Task(
                    id = taskObj.getString("id"),
                    title = taskObj.getString("title")
                )
                tasks.add(task)
            }
        } catch (e: Exception) {
            // Tasks parsed before the failing element are still returned: if element 2 of 4 is not
            // a JSON object, tasks 0 and 1 come back.
            e.printStackTrace()
        }

        return tasks
    }

}
