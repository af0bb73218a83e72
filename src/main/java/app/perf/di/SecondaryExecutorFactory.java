/*
 * Supplies the secondary DependencyProvider from a PerfModule: get calls provideSecondaryExecutor,
 * which reads getSecondaryExecutor, passes it through Checks.checkNotNull and casts it. It has the
 * same type as the primary executor and differs from PrimaryExecutorFactory only in the getter it
 * reads.
 */
package app.perf.di;

import deps.DependencyProvider;

import inject.ValueProvider;

import util.Checks;

public final class SecondaryExecutorFactory implements ValueProvider {
    public final PerfModule module;

    public SecondaryExecutorFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static SecondaryExecutorFactory create(PerfModule perfModule) {
        return new SecondaryExecutorFactory(perfModule);
    }

    public static DependencyProvider provideSecondaryExecutor(PerfModule perfModule) {
        return (DependencyProvider) Checks.checkNotNull(perfModule.getSecondaryExecutor());
    }

    @Override
    public DependencyProvider get() {
        return provideSecondaryExecutor(this.module);
    }
}
