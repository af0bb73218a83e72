/*
 * Turns the JSON array saved under the "gifts" key into Gift objects built from each element's id
 * and title, printing and swallowing any error.
 */
package app.repository

import android.content.Context
import app.di.ServiceLocator
import app.model.Gift
import app.preferences.PreferencesProvider
import org.json.JSONArray

object GiftRepository {

    fun getPreferences(): PreferencesProvider {
        return ServiceLocator.getPreferencesProvider()
    }

    fun loadGifts(context: Context): List<Gift> {
        val gifts = mutableListOf<Gift>()

        try {
            val prefs = getPreferences().getSharedPreferences(context)
            // No stored value means no gifts, not an error.
            val giftsJson = prefs.getString("gifts", null) ?: return gifts
            val gifsArray = JSONArray(giftsJson)

            for (i in 0 until gifsArray.length()) {
                val giftObj = gifsArray.getJSONObject(i)
                val gift = Gift(
                    id = giftObj.getString("id"),
                    title = giftObj.getString("title")
                )
                gifts.add(gift)
            }
        } catch (e: Exception) {
            // The list keeps every gift added before the failing element, and a string that cannot
            // be parsed leaves it empty.
            e.printStackTrace()
        }

        return gifts
    }

}
