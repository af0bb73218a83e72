package app.widget.sync

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the task-list widget leaves in the widget data for the app to act on: the taps made on
 * tasks, the refresh requests and each member's token with the client id.
 */
object MemberTokenStore {
    /**
     * A null latestCheckInId is written as JSON null, so the key stays in the record.
     */
    fun save(context: Context, widgetId: Int, taskId: String, taskStatus: String, latestCheckInId: String?) {
        append(context, "FaTaskListXCheckIns", JSONObject()
            .put("widgetId", widgetId)
            .put("taskId", taskId)
            .put("taskStatus", taskStatus)
            .put("latestCheckInId", latestCheckInId ?: JSONObject.NULL))
    }

    fun refresh(context: Context, memberId: String, dateCode: String) {
        append(context, "FaTaskListXRefreshRequests", JSONObject().put("memberId", memberId).put("dateCode", dateCode))
    }

    fun saveToken(context: Context, memberId: String, clientId: String) {
        // One key per member, so a later save replaces that member's client id.
        HomeWidgetPlugin.getData(context).edit().putString("FaTaskListXMemberToken_$memberId", clientId).apply()
    }

    // Adds the record, stamped with the current time, to the JSON array stored under the key.
    private fun append(context: Context, key: String, record: JSONObject) {
        val prefs = HomeWidgetPlugin.getData(context)
        // An absent key starts a new empty array.
        val list = JSONArray(prefs.getString(key, "[]"))
        // The record passed in gets the "time" field too.
        list.put(record.put("time", System.currentTimeMillis()))
        prefs.edit().putString(key, list.toString()).apply()
    }
}
