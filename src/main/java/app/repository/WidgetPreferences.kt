/*
 * Keeps per-widget settings and a last-used history of ids in Android shared preferences. Each
 * getter and setter opens a preferences file by the given name in private mode through the
 * factory, then reads or writes one key made of a fixed prefix plus the widget id, so a value is
 * only found again when the same file name and widget id are passed. The four record methods all
 * pass through saveTimestamp, which reads a JSON object of id to time from the provider's shared
 * preferences, adds or replaces one entry and writes the whole object back. The object holds no
 * state of its own.
 */
package app.repository

import android.content.Context
import di.AppModule
import org.json.JSONObject
import prefs.PreferencesFactory
import app.preferences.PreferencesProvider
import util.MapUtils

object WidgetPreferences {

    /**
     * Looked up from AppModule.instance on every call instead of being cached, so each call uses
     * whatever instance the module holds at that moment.
     */
    fun getPrefsProvider(): PreferencesProvider {
        return AppModule.instance.prefsProvider
    }

    fun getPrefsFactory(): PreferencesFactory {
        return AppModule.instance.prefsFactory
    }

    /**
     * Returns null when nothing was stored. For widget 7 the key read is
     * "appwidget_achievement_7", the same key that setAchievementId writes.
     */
    fun getAchievementId(
        context: Context,
        appWidgetId: Int,
        preference: String
    ): String? {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        return prefs.getString("appwidget_achievement_$appWidgetId", null)
    }

    fun getGiftId(
        context: Context,
        appWidgetId: Int,
        preference: String
    ): String? {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        return prefs.getString("appwidget_gift_$appWidgetId", null)
    }

    fun getMemberId(
        context: Context,
        appWidgetId: Int,
        preference: String
    ): String? {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        return prefs.getString("appwidget_member_$appWidgetId", null)
    }

    /**
     * An unset flag reads as true, so a widget with no stored choice opens in switch mode.
     */
    fun isOpenInSwitchMode(
        context: Context,
        appWidgetId: Int,
        preference: String
    ): Boolean {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        return prefs.getBoolean("appwidget_openInSwitchMode_$appWidgetId", true)
    }

    /**
     * An unset flag reads as false, so approval is only skipped once it has been set explicitly.
     */
    fun isSkipApproval(
        context: Context,
        appWidgetId: Int,
        preference: String
    ): Boolean {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        return prefs.getBoolean("appwidget_skip_approval_$appWidgetId", false)
    }


    fun getTaskId(
        context: Context,
        appWidgetId: Int,
        preference: String
    ): String? {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        return prefs.getString("appwidget_task_$appWidgetId", null)
    }

    /**
     * apply() writes to disk in the background and reports no failure to the caller.
     */
    fun setAchievementId(
        context: Context,
        appWidgetId: Int,
        preference: String,
        achievementId: String
    ) {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("appwidget_achievement_$appWidgetId", achievementId)
        editor.apply()
    }


    fun setGiftId(
        context: Context,
        appWidgetId: Int,
        preference: String,
        giftId: String
    ) {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("appwidget_gift_$appWidgetId", giftId)
        editor.apply()
    }

    fun setMemberId(
        context: Context,
        appWidgetId: Int,
        preference: String,
        memberId: String
    ) {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("appwidget_member_$appWidgetId", memberId)
        editor.apply()
    }

    /**
     * The key prefix must stay exactly as isOpenInSwitchMode reads it, or reads fall back to the
     * true default.
     */
    fun setOpenInSwitchMode(
        context: Context,
        appWidgetId: Int,
        preference: String,
        openInSwitchMode: Boolean
    ) {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("appwidget_openInSwitchMode_$appWidgetId", openInSwitchMode)
        editor.apply()
    }

    /**
     * The key uses "skip_approval" with an underscore, matching isSkipApproval; changing either
     * side alone resets the flag to false.
     */
    fun setSkipApproval(
        context: Context,
        appWidgetId: Int,
        preference: String,
        skipApproval: Boolean
    ) {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("appwidget_skip_approval_$appWidgetId", skipApproval)
        editor.apply()
    }




    fun setTaskId(
        context: Context,
        appWidgetId: Int,
        preference: String,
        taskId: String
    ) {
        val prefs = getPrefsFactory().getPreferences(context, preference, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("appwidget_task_$appWidgetId", taskId)
        editor.apply()
    }

    /**
     * All four record methods write the same id-to-time map under preferenceName, so ids of
     * different kinds that share a name and the same id string overwrite each other's time.
     */
    fun recordAchievement(context: Context, preferenceName: String, achievementId: String) {
        saveTimestamp(context, preferenceName, achievementId)
    }

    fun recordMember(context: Context, preferenceName: String, memberId: String) {
        saveTimestamp(context, preferenceName, memberId)
    }

    fun recordMemberGift(context: Context, preferenceName: String, memberGiftId: String) {
        saveTimestamp(context, preferenceName, memberGiftId)
    }

    fun recordMemberTask(context: Context, preferenceName: String, memberTaskId: String) {
        saveTimestamp(context, preferenceName, memberTaskId)
    }

    // Stores the current time for the given id in a JSON object of id -> timestamp.
    fun saveTimestamp(context: Context, preferenceName: String, memberId: String) {
        // Any exception, such as malformed stored JSON, is caught and printed, and the stored
        // history is left as it was.
        try {
            val prefs = getPrefsProvider().getSharedPreferences(context)
            // A missing key yields "{}", so the first save starts from an empty map.
            val historyJson = prefs.getString(preferenceName, "{}")
            val map = mutableMapOf<String, Long>()
            if (historyJson != null) {
                val obj = JSONObject(historyJson)
                // getLong throws for a value that cannot be read as a number, which cancels the
                // whole save through the catch below.
                obj.keys().forEach { key ->
                    map[key] = obj.getLong(key)
                }
            }
            // Only the latest time is kept for each id. For example, {"a":100} with "b" saved at
            // time 250 becomes {"a":100,"b":250}, and saving "a" again replaces 100.
            map[memberId] = System.currentTimeMillis()
            val newJson = JSONObject(MapUtils.toMap(map)).toString()
            val edit = prefs.edit()
            edit.putString(preferenceName, newJson)
            edit.apply()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
