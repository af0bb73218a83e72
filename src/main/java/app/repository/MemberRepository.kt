/*
 * Loads members from the JSON array string under the "members" key, reading id, type, nickName and
 * roleName from each element. Exceptions are printed rather than thrown.
 */
package app.repository

import android.content.Context
import app.di.ServiceLocator
import app.model.Member
import app.preferences.PreferencesProvider
import org.json.JSONArray

object MemberRepository {

    fun getPreferences(): PreferencesProvider {
        return ServiceLocator.getPreferencesProvider()
    }

    fun loadMembers(context: Context): List<Member> {
        val members = mutableListOf<Member>()

        try {
            val prefs = getPreferences().getSharedPreferences( context)
            // Without a stored value the list is empty.
            val membersJson = prefs.getString("members", null) ?: return members
            val membersArray = JSONArray(membersJson)

            for (i in 0 until membersArray.length()) {
                val memberObj = membersArray.getJSONObject(i)
                // getString throws when any of the four keys is missing, which ends the whole
                // loop, not just this element.
                val member = Member(
                    id = memberObj.getString("id"),
                    type = memberObj.getString("type"),
                    nickName = memberObj.getString("nickName"),
                    roleName = memberObj.getString("roleName")
                )
                members.add(member)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return members
    }

}
