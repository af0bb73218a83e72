/*
 * Exposes one shared ServiceFactory whose resolve asks the given container for its DefaultService,
 * so each container decides which instance comes back.
 */
package app.component;

import platform.AppContainer;

import services.Service;
import services.ServiceFactory;

import serviceimpl.DefaultService;

public class ComponentProvider implements ServiceFactory {
    public static final ComponentProvider instance = new ComponentProvider();

    public static ComponentProvider getInstance() {
        return instance;
    }

    @Override
    public Service resolve(AppContainer container) {
        return container.get(DefaultService.class);
    }
}
