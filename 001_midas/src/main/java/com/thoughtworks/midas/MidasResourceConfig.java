/*
 * Builds the Jersey application. It joins HK2's service locator to a Guice injector built from
 * ModelModule, binds the authentication service implementation, scans the api package for
 * resources, and registers the session and cross-origin filters. The Guice bridge must be set up
 * on the locator before GuiceIntoHK2Bridge can be fetched from it, and the injector must exist
 * before it is bridged, so these first steps must stay in order. The environment string handed to
 * ModelModule comes from the env system property.
 */
package com.thoughtworks.midas;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.thoughtworks.midas.api.resource.UserAuthenticationService;
import com.thoughtworks.midas.api.resource.filter.CrossOriginFilter;
import com.thoughtworks.midas.api.resource.filter.OpenSessionInViewRequestFilter;
import com.thoughtworks.midas.api.resource.filter.OpenSessionInViewResponseFilter;
import com.thoughtworks.midas.app.MidasUserAuthenticationService;

import javax.inject.Inject;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.ResourceConfig;
import org.jvnet.hk2.guice.bridge.api.GuiceBridge;
import org.jvnet.hk2.guice.bridge.api.GuiceIntoHK2Bridge;

public class MidasResourceConfig extends ResourceConfig {

    @Inject
    public MidasResourceConfig(ServiceLocator serviceLocator) {
        // This must run before the getService call below, because it installs the bridge services
        // on this locator.
        GuiceBridge.getGuiceBridge().initializeGuiceBridge(serviceLocator);

        GuiceIntoHK2Bridge guiceBridge = serviceLocator.getService(GuiceIntoHK2Bridge.class);
        Injector injector = Guice.createInjector(new ModelModule(getEnvironment()));
        // Once bridged, HK2 can resolve services bound in this Guice injector when it creates
        // resources.
        guiceBridge.bridgeGuiceInjector(injector);

        register(new AbstractBinder() {
            @Override
            protected void configure() {
                // Resources that ask for a UserAuthenticationService receive
                // MidasUserAuthenticationService.
                bind(MidasUserAuthenticationService.class).to(UserAuthenticationService.class);
            }
        });

        packages("com.thoughtworks.midas.api");
        register(OpenSessionInViewRequestFilter.class);
        register(OpenSessionInViewResponseFilter.class);

        register(CrossOriginFilter.class);
    }

    /**
     * Returns the env system property unchanged, and falls back to "dev:mysql" only when the
     * property is not set at all. An empty value is kept as it is and is not replaced by the
     * default.
     */
    private String getEnvironment() {
        String env = System.getProperty("env");

        if (env == null) {
            env = "dev:mysql";
        }

        return env;
    }
}
