/*
 * Holds the values that the perf factories in this package hand out. A container, a config and two
 * DependencyProvider executors are fixed at construction. The remote config manager, session
 * manager and settings getters instead fetch a library singleton on every call. Each factory reads
 * exactly one of these getters, so a new value needs a getter here and a matching factory.
 */
package app.perf.di;

import config.AppConfig;

import deps.DependencyProvider;

import platform.AppContainer;

import settings.PerfSettings;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

public class PerfModule {
    public final AppContainer component;
    public final AppConfig config;
    public final DependencyProvider primaryExecutor;
    public final DependencyProvider secondaryExecutor;

    public PerfModule(AppContainer component, AppConfig config, DependencyProvider primaryExecutor, DependencyProvider secondaryExecutor) {
        this.component = component;
        this.config = config;
        this.primaryExecutor = primaryExecutor;
        this.secondaryExecutor = secondaryExecutor;
    }

    public AppContainer getComponent() {
        return this.component;
    }

    public AppConfig getConfig() {
        return this.config;
    }

    /**
     * Nothing is stored here; each call returns whatever RemoteConfigManager.getInstance gives at
     * that moment.
     */
    public RemoteConfigManager getRemoteConfigManager() {
        return RemoteConfigManager.getInstance();
    }

    public DependencyProvider getPrimaryExecutor() {
        return this.primaryExecutor;
    }

    public DependencyProvider getSecondaryExecutor() {
        return this.secondaryExecutor;
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    public PerfSettings createSettings() {
        return PerfSettings.getInstance();
    }
}
