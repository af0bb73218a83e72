/*
 * Reads the JSON array stored under the "achievements" key and builds one Achievement from each
 * element's id and title strings. Errors are printed and swallowed, so the method never throws.
 */
package app.repository

import android.content.Context
import app.di.ServiceLocator
import app.model.Achievement
import app.preferences.PreferencesProvider
import org.json.JSONArray

object AchievementRepository {

    fun getPreferences(): PreferencesProvider {
        return ServiceLocator.getPreferencesProvider()
    }

    fun loadAchievements(context: Context): List<Achievement> {
        val achievements = mutableListOf<Achievement>()

        try {
            val prefs = getPreferences().getSharedPreferences(context)
            // A missing key yields an empty list.
            val json = prefs.getString("achievements", null) ?: return achievements
            val jsonArray = JSONArray(json)

            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                achievements.add(
                    Achievement(
                        id = jsonObject.getString("id"),
                        title = jsonObject.getString("title")
                    )
                )
            }
        } catch (e: Exception) {
            // Elements parsed before the failure are kept: with five elements and the fourth
            // lacking "title", three achievements are returned.
            e.printStackTrace()
        }

        return achievements
    }

}
