package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens a named preferences file, such as the per-widget settings file named after a provider.
 */
class PreferencesFactory {
    /**
     * The file is made the first time a name is opened.
     */
    fun getPreferences(context: Context, name: String, mode: Int): SharedPreferences =
        context.getSharedPreferences(name, mode)
}
