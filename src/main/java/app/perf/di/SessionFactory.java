/*
 * Supplies a SessionManager through a PerfModule: get calls provideSessionManager, which asks the
 * module, passes the result through Checks.checkNotNull and casts it. The module fetches
 * SessionManager.getInstance on each call and does not store it.
 */
package app.perf.di;

import inject.ValueProvider;

import util.Checks;

import com.google.firebase.perf.session.SessionManager;

public final class SessionFactory implements ValueProvider {
    public final PerfModule module;

    public SessionFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static SessionFactory create(PerfModule perfModule) {
        return new SessionFactory(perfModule);
    }

    public static SessionManager provideSessionManager(PerfModule perfModule) {
        return (SessionManager) Checks.checkNotNull(perfModule.getSessionManager());
    }

    @Override
    public SessionManager get() {
        return provideSessionManager(this.module);
    }
}
