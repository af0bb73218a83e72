/*
 * Holds a single shared instance with the service locator's preferences provider and a new
 * preferences factory.
 */
package di

import app.di.ServiceLocator
import prefs.PreferencesFactory

class AppModule {
    val prefsProvider = ServiceLocator.getPreferencesProvider()
    val prefsFactory = PreferencesFactory()

    companion object {
        val instance = AppModule()
    }
}
