/*
 * Converts a member's daily task list to and from JSON. fromJsonList reads the whole stored array
 * and toJsonArray writes it back, while toJson and fromJson handle one record each.
 */
package app.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * One member's task list for one date, as the app writes it under "taskListXData".
 */
data class DailyTasks(
    val member: MemberHomeWidgetItem,
    val dateCode: String,
    val tasks: List<TaskHomeWidgetItem>,
    val headerText: String,
    val footerText: String,
    val subtitle: String,
    val note: String
) {
    /**
     * The keys written here must match the ones fromJson reads, or a saved record will not read
     * back.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("member", member.toJson())
            put("dateCode", dateCode)
            put("tasks", JSONArray(tasks.map { it.toJson() }))
            put("headerText", headerText)
            put("footerText", footerText)
            put("subtitle", subtitle)
            put("note", note)
        }
    }

    companion object {
        /**
         * Every key is required, because getString, getJSONObject and getJSONArray throw
         * JSONException when a key is missing. One incomplete record therefore makes fromJsonList
         * fail as a whole.
         */
        fun fromJson(json: JSONObject): DailyTasks {
            val tasks = json.getJSONArray("tasks")
            return DailyTasks(
                member = MemberHomeWidgetItem.fromJson(json.getJSONObject("member")),
                dateCode = json.getString("dateCode"),
                tasks = (0 until tasks.length()).map { TaskHomeWidgetItem.fromJson(tasks.getJSONObject(it)) },
                headerText = json.getString("headerText"),
                footerText = json.getString("footerText"),
                subtitle = json.getString("subtitle"),
                note = json.getString("note")
            )
        }

        /**
         * Throws on text that is not a JSON array. The array "[]" gives an empty list.
         */
        fun fromJsonList(json: String): List<DailyTasks> {
            val array = JSONArray(json)
            return (0 until array.length()).map { fromJson(array.getJSONObject(it)) }
        }

        /**
         * The reverse of fromJsonList, keeping the list order.
         */
        fun toJsonArray(list: List<DailyTasks>): JSONArray = JSONArray(list.map { it.toJson() })
    }
}
