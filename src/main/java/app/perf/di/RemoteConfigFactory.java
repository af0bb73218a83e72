/*
 * Supplies a RemoteConfigManager through a PerfModule: get calls provideRemoteConfigManager, which
 * asks the module, passes the result through Checks.checkNotNull and casts it. The module does not
 * keep the manager; it fetches RemoteConfigManager.getInstance on every call, so each get repeats
 * that lookup.
 */
package app.perf.di;

import inject.ValueProvider;

import util.Checks;

import com.google.firebase.perf.config.RemoteConfigManager;

public final class RemoteConfigFactory implements ValueProvider {
    public final PerfModule module;

    public RemoteConfigFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static RemoteConfigFactory create(PerfModule perfModule) {
        return new RemoteConfigFactory(perfModule);
    }

    public static RemoteConfigManager provideRemoteConfigManager(PerfModule perfModule) {
        return (RemoteConfigManager) Checks.checkNotNull(perfModule.getRemoteConfigManager());
    }

    @Override
    public RemoteConfigManager get() {
        return provideRemoteConfigManager(this.module);
    }
}
