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
     * Never throws: a missing key, a read failure or a parse failure all yield StyleSheet.default.
     */
    fun loadStyleSheet(context: Context): StyleSheet {
        try {
            val prefs = getPreferences().getSharedPreferences(context)
            val json = prefs.getString("styleSheet", null)
            return if (json != null) {
                parseStyleSheet(json)
            } else {
                StyleSheet.default
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return StyleSheet.default
        }
    }

    /**
     * Each field falls back on its own, so a partial object mixes stored and default values; only
     * unparseable JSON returns the whole default.
     */
    fun parseStyleSheet(json: String): StyleSheet {
        return try {
            JSONObject(json).run {
                // 獲取預設值，用於缺失字段的回退
                val defaultStyle = StyleSheet.default
                // Several JSON keys differ from field names, e.g. "background1" feeds gradient1,
                // "titleColor" feeds contentPrimary and "onPrimary" feeds onPrimaryContainer;
                // renaming either side silently loses the value.
                StyleSheet(
                    name = optString("name", defaultStyle.name),
                    gradient1 = optString("background1", defaultStyle.gradient1),
                    gradient2 = optString("background2", defaultStyle.gradient2),
                    gradient3 = optString("background3", defaultStyle.gradient3),
                    contentPrimary = optString("titleColor", defaultStyle.contentPrimary),
                    contentSecondary = optString("contentColor", defaultStyle.contentSecondary),
                    contentDisabled = optString("disabledContentColor", defaultStyle.contentDisabled),
                    primaryDefault = optString("primary", defaultStyle.primaryDefault),
                    primaryContainer = optString("primaryContainer", defaultStyle.primaryContainer),
                    onPrimaryContainer = optString("onPrimary", defaultStyle.onPrimaryContainer),
                    secondaryDefault = optString("secondary", defaultStyle.secondaryDefault),
                    secondaryContainer = optString("secondaryContainer", defaultStyle.secondaryContainer),
                    onSecondaryContainer = optString("onSecondary", defaultStyle.onSecondaryContainer),
                    errorDefault = optString("error", defaultStyle.errorDefault),
                    errorContainer = optString("errorContainer", defaultStyle.errorContainer),
                    onErrorContainer = optString("onError", defaultStyle.onErrorContainer),
                    successDefault = optString("success", defaultStyle.successDefault),
                    successContainer = optString("successContainer", defaultStyle.successContainer),
                    onSuccessContainer = optString("onSuccess", defaultStyle.onSuccessContainer),
                    infoDefault = optString("info", defaultStyle.infoDefault),
                    infoContainer = optString("infoContainer", defaultStyle.infoContainer),
                    onInfoContainer = optString("onInfo", defaultStyle.onInfoContainer),
                    faContentG1 = optString("faContentBackground1", defaultStyle.faContentG1),
                    faContentG2 = optString("faContentBackground2", defaultStyle.faContentG2)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 解析失敗時回退到預設值
            StyleSheet.default
        }
    }

}
