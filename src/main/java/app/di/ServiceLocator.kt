/*
 * Keeps one PreferencesProvider for the whole process and hands it out on request.
 */
package app.di

import app.preferences.PreferencesProvider

object ServiceLocator {
    private val preferencesProvider = PreferencesProvider()

    fun getPreferencesProvider(): PreferencesProvider = preferencesProvider
}
