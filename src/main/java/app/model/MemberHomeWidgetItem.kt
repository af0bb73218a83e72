/*
 * Carries one member's fields plus a family identifier, and converts them to and from an org.json
 * object so an item can round-trip as JSON.
 */
package app.model

import org.json.JSONObject

data class MemberHomeWidgetItem(
    val id: String,
    val familyId: String,
    val type: String,
    val nickName: String,
    val roleName: String
) {
    /**
     * Writes each field under a key equal to its property name, which are the same keys fromJson
     * reads.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("familyId", familyId)
            put("type", type)
            put("nickName", nickName)
            put("roleName", roleName)
        }
    }

    companion object {
        /**
         * Reads every key with getString, so a missing key throws JSONException instead of
         * producing a default.
         */
        fun fromJson(json: JSONObject): MemberHomeWidgetItem {
            return MemberHomeWidgetItem(
                id = json.getString("id"),
                familyId = json.getString("familyId"),
                type = json.getString("type"),
                nickName = json.getString("nickName"),
                roleName = json.getString("roleName")
            )
        }
    }
}
