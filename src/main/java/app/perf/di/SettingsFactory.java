/*
 * Supplies PerfSettings through a PerfModule: get calls provideSettings, which calls the module's
 * createSettings, passes the result through Checks.checkNotNull and casts it. createSettings
 * builds nothing; it returns PerfSettings.getInstance.
 */
package app.perf.di;

import inject.ValueProvider;

import settings.PerfSettings;

import util.Checks;

public final class SettingsFactory implements ValueProvider {
    public final PerfModule module;

    public SettingsFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static SettingsFactory create(PerfModule perfModule) {
        return new SettingsFactory(perfModule);
    }

    public static PerfSettings provideSettings(PerfModule perfModule) {
        return (PerfSettings) Checks.checkNotNull(perfModule.createSettings());
    }

    @Override
    public PerfSettings get() {
        return provideSettings(this.module);
    }
}
