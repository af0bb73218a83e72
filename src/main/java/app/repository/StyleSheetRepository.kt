/*
 * Builds a StyleSheet from the JSON object string saved under "styleSheet", falling back to
 * StyleSheet.DEFAULT for each field whose key is absent and for the whole sheet when reading or
 * parsing fails. loadStyleSheet reads the string and passes it to parseStyleSheet, which catches
 * its own errors, so neither method throws.
 */
package app.repository

import android.content.Context
import app.di.ServiceLocator
import app.model.StyleSheet
import app.preferences.PreferencesProvider
import org.json.JSONObject

/**
 * 負責從儲存及預設值列表中解析 StyleSheet
 */
object StyleSheetRepository {

    fun getPreferences(): PreferencesProvider {
        return ServiceLocator.getPreferencesProvider()
    }

    /**
     * Never throws: a missing key, a read failure or a parse failure all yield StyleSheet.DEFAULT.
     */
    fun loadStyleSheet(context: Context): StyleSheet {
        try {
            val prefs = getPreferences().getSharedPreferences(context)
            // Null when the key has never been written.
            val json = prefs.getString("styleSheet", null)
            return if (json != null) {
                // Parse errors are caught inside parseStyleSheet, so the catch below only sees
                // failures while getting the preferences or reading the value.
                parseStyleSheet(json)
            } else {
                StyleSheet.DEFAULT
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The same default is returned for a missing key, so callers cannot tell the two cases
            // apart.
            return StyleSheet.DEFAULT
        }
    }

    /**
     * {"name":"Dark"} gives name "Dark" and every other field from DEFAULT; optString falls back
     * only for absent keys, so a numeric value such as 5 becomes "5", and unknown keys are
     * ignored.
     */
    fun parseStyleSheet(json: String): StyleSheet {
        return try {
            // The constructor throws for text that is not a JSON object, such as a JSON array or a
            // truncated string, which sends control to the catch and returns the full default.
            JSONObject(json).run {
                // 獲取預設值，用於缺失字段的回退
                val defaultStyle = StyleSheet.DEFAULT
                // Each JSON key is the name of the field it feeds.
                StyleSheet(
                    name = optString("name", defaultStyle.name),
                    background1 = optString("background1", defaultStyle.background1),
                    background2 = optString("background2", defaultStyle.background2),
                    background3 = optString("background3", defaultStyle.background3),
                    titleColor = optString("titleColor", defaultStyle.titleColor),
                    contentColor = optString("contentColor", defaultStyle.contentColor),
                    disabledContentColor = optString("disabledContentColor", defaultStyle.disabledContentColor),
                    primary = optString("primary", defaultStyle.primary),
                    primaryContainer = optString("primaryContainer", defaultStyle.primaryContainer),
                    onPrimary = optString("onPrimary", defaultStyle.onPrimary),
                    secondary = optString("secondary", defaultStyle.secondary),
                    secondaryContainer = optString("secondaryContainer", defaultStyle.secondaryContainer),
                    onSecondary = optString("onSecondary", defaultStyle.onSecondary),
                    error = optString("error", defaultStyle.error),
                    errorContainer = optString("errorContainer", defaultStyle.errorContainer),
                    onError = optString("onError", defaultStyle.onError),
                    success = optString("success", defaultStyle.success),
                    successContainer = optString("successContainer", defaultStyle.successContainer),
                    onSuccess = optString("onSuccess", defaultStyle.onSuccess),
                    info = optString("info", defaultStyle.info),
                    infoContainer = optString("infoContainer", defaultStyle.infoContainer),
                    onInfo = optString("onInfo", defaultStyle.onInfo),
                    faContentBackground1 = optString("faContentBackground1", defaultStyle.faContentBackground1),
                    faContentBackground2 = optString("faContentBackground2", defaultStyle.faContentBackground2)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 解析失敗時回退到預設值
            StyleSheet.DEFAULT
        }
    }

}
