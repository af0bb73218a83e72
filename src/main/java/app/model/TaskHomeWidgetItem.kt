/*
 * Carries one task's widget state, including reward points, status, today's check-in count and
 * latest check-in id, and converts it to and from an org.json object. toJson and fromJson share
 * key names, so an item written by one is read back by the other.
 */
package app.model

import org.json.JSONObject

data class TaskHomeWidgetItem(
    val id: String,
    val familyId: String,
    val title: String,
    val color: String,
    val supportFastCheckIn: Boolean,
    val rewardPoint: Int,
    val status: TaskStatus,
    val supportMultipleCheckInsPerDay: Boolean,
    val todaysCheckInCount: Int,
    val latestCheckInId: String?
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("familyId", familyId)
            put("title", title)
            put("color", color)
            put("supportMultipleCheckInsPerDay", supportMultipleCheckInsPerDay)
            put("todaysCheckInCount", todaysCheckInCount)
            put("supportFastCheckIn", supportFastCheckIn)
            put("rewardPoint", rewardPoint)
            // Stores the enum constant's name in lowercase, and fromJson passes that string to
            // TaskStatus.fromValue to get the constant back.
            put("status", status.name.lowercase())
            // A null id leaves the key out instead of writing a null value.
            latestCheckInId?.let { put("latestCheckInId", it) }
        }
    }

    companion object {
        /**
         * Reads every key except latestCheckInId with a get* call, which throws JSONException when
         * the key is absent; for latestCheckInId, a missing key and an empty string both come back
         * as null.
         */
        fun fromJson(json: JSONObject): TaskHomeWidgetItem {
            return TaskHomeWidgetItem(
                id = json.getString("id"),
                familyId = json.getString("familyId"),
                title = json.getString("title"),
                color = json.getString("color"),
                supportMultipleCheckInsPerDay = json.getBoolean("supportMultipleCheckInsPerDay"),
                todaysCheckInCount = json.getInt("todaysCheckInCount"),
                supportFastCheckIn = json.getBoolean("supportFastCheckIn"),
                rewardPoint = json.getInt("rewardPoint"),
                status = TaskStatus.fromValue(json.getString("status")),
                latestCheckInId = json.optString("latestCheckInId").takeIf { it.isNotEmpty() },
            )
        }
    }
}
