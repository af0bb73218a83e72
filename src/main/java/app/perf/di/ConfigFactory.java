/*
 * Supplies the AppConfig held by a PerfModule: get calls provideConfig, which reads the module's
 * config through getConfig, passes it through Checks.checkNotNull and casts the result.
 */
package app.perf.di;

import config.AppConfig;

import inject.ValueProvider;

import util.Checks;

public final class ConfigFactory implements ValueProvider {
    public final PerfModule module;

    public ConfigFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static ConfigFactory create(PerfModule perfModule) {
        return new ConfigFactory(perfModule);
    }

    public static AppConfig provideConfig(PerfModule perfModule) {
        return (AppConfig) Checks.checkNotNull(perfModule.getConfig());
    }

    @Override
    public AppConfig get() {
        return provideConfig(this.module);
    }
}
