/*
 * Supplies the primary DependencyProvider from a PerfModule: get calls providePrimaryExecutor,
 * which reads getPrimaryExecutor, passes it through Checks.checkNotNull and casts it. Both
 * executors share the DependencyProvider type, so this factory and SecondaryExecutorFactory differ
 * only in which module getter they read.
 */
package app.perf.di;

import deps.DependencyProvider;

import inject.ValueProvider;

import util.Checks;

public final class PrimaryExecutorFactory implements ValueProvider {
    public final PerfModule module;

    public PrimaryExecutorFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static PrimaryExecutorFactory create(PerfModule perfModule) {
        return new PrimaryExecutorFactory(perfModule);
    }

    public static DependencyProvider providePrimaryExecutor(PerfModule perfModule) {
        return (DependencyProvider) Checks.checkNotNull(perfModule.getPrimaryExecutor());
    }

    @Override
    public DependencyProvider get() {
        return providePrimaryExecutor(this.module);
    }
}
