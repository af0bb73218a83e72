/*
 * Supplies the AppContainer held by a PerfModule: get calls the static provideComponent, which
 * reads the module's component through getComponent, passes it through Checks.checkNotNull and
 * casts the result.
 */
package app.perf.di;

import inject.ValueProvider;

import platform.AppContainer;

import util.Checks;

public final class ComponentFactory implements ValueProvider {
    public final PerfModule module;

    public ComponentFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static ComponentFactory create(PerfModule perfModule) {
        return new ComponentFactory(perfModule);
    }

    /**
     * Static, so a caller holding only a module can get the value without building a factory.
     */
    public static AppContainer provideComponent(PerfModule perfModule) {
        return (AppContainer) Checks.checkNotNull(perfModule.getComponent());
    }

    @Override
    public AppContainer get() {
        return provideComponent(this.module);
    }
}
