/*
 * Builds controllers on demand from seven stored dependency providers, and the kind decides which
 * controller get() constructs. Kind 0 yields a TransportController, and any other kind takes the
 * default branch to a SessionController. Each call creates a new instance from fresh get() calls
 * on every provider. The registry constructor instead wires its own provider graph with kind 2,
 * building each provider from ones assigned earlier, so those fields must be filled in the order
 * shown.
 */
package app.transport;

import android.content.Context;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.gauges.GaugeManager;

import java.util.concurrent.Executor;

import wiring.ProviderChain;

import providers.Provider;

public final class ControllerFactory implements inject.DependencyProvider {
    // Selects which object get() builds from the stored providers.
    public final int kind;
    /**
     * Typed as Object and cast back to inject.DependencyProvider in get(). The same seven fields
     * feed either controller in different roles: for example, configProvider supplies a
     * ConfigManager for kind 0 but a SessionStore otherwise.
     */
    public final Object contextProvider;
    public final Object configProvider;
    public final Object registryProvider;
    public final Object sessionProvider;
    public final Object executorProvider;
    public final Object transcriberProvider;
    public final Object gaugeProvider;

    /**
     * Stores the seven providers in argument order along with the kind. No provider is called
     * here, so their get() runs only when this factory's get() runs.
     */
    public ControllerFactory(inject.DependencyProvider context, inject.DependencyProvider config, inject.DependencyProvider registry,
                             inject.DependencyProvider session, inject.DependencyProvider executor, inject.DependencyProvider transcriber,
                             inject.DependencyProvider gauge, int kind) {
        this.kind = kind;
        if (kind != 1) {
            this.contextProvider = context;
            this.configProvider = config;
            this.registryProvider = registry;
            this.sessionProvider = session;
            this.executorProvider = executor;
            this.transcriberProvider = transcriber;
            this.gaugeProvider = gauge;
        } else {
            this.contextProvider = context;
            this.configProvider = config;
            this.registryProvider = registry;
            this.sessionProvider = session;
            this.executorProvider = executor;
            this.transcriberProvider = transcriber;
            this.gaugeProvider = gauge;
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                return new TransportController(
                        (Context) ((inject.DependencyProvider) contextProvider).get(),
                        (configuration.ConfigManager) ((inject.DependencyProvider) configProvider).get(),
                        (network.NetworkClient) ((inject.DependencyProvider) registryProvider).get(),
                        (TransportListener) ((inject.DependencyProvider) sessionProvider).get(),
                        (Executor) ((inject.DependencyProvider) executorProvider).get(),
                        (storage.EventStore) ((inject.DependencyProvider) transcriberProvider).get(),
                        (cache.CacheStore) ((inject.DependencyProvider) gaugeProvider).get());
            default:
                // Both configProvider and sessionProvider feed SessionStore parameters here, so
                // two separate provider calls produce the second and fourth arguments.
                return new controller.SessionController(
                        (com.google.firebase.a_2) ((inject.DependencyProvider) contextProvider).get(),
                        (sessions.SessionStore) ((inject.DependencyProvider) configProvider).get(),
                        (settings.ConfigCache) ((inject.DependencyProvider) registryProvider).get(),
                        (sessions.SessionStore) ((inject.DependencyProvider) sessionProvider).get(),
                        (RemoteConfigManager) ((inject.DependencyProvider) executorProvider).get(),
                        (metrics.MetricsSource) ((inject.DependencyProvider) transcriberProvider).get(),
                        (GaugeManager) ((inject.DependencyProvider) gaugeProvider).get());
        }
    }

    public ControllerFactory(wiring.ComponentRegistry registry) {
        // Wires the providers built from the component registry, wrapping each
        // in a SingleCheckProvider unless it already is one.
        this.kind = 2;
        this.contextProvider = this;

        // Every later provider is built on this module, either directly or through providers
        // derived from it.
        this.configProvider = new wiring.ContextModule(registry);

        // The same binder type is built twice, with 1 here and 0 further down. This one becomes
        // registryProvider and the other becomes executorProvider.
        providers.Provider<?> executorProvider =
                new wiring.ExecutorBinder((Provider) this.configProvider, 1);
        Object unset = providers.SingleCheckProvider.UNSET;
        // The instanceof check wraps each provider at most once, so a provider that already is a
        // SingleCheckProvider is stored as is.
        this.registryProvider =
                executorProvider instanceof providers.SingleCheckProvider
                        ? executorProvider
                        : (providers.Provider<Object>) new providers.SingleCheckProvider(executorProvider);

        // Depends on registryProvider, so it must follow the assignment above; built any earlier,
        // it would receive null.
        providers.Provider<?> sessionProvider =
                (providers.Provider<Object>)
                        new ProviderChain(
                                (Provider) this.configProvider,
                                (Provider) this.registryProvider,
                                0);
        this.sessionProvider =
                sessionProvider instanceof providers.SingleCheckProvider
                        ? sessionProvider
                        : (providers.Provider<Object>) new providers.SingleCheckProvider(sessionProvider);

        providers.Provider<?> transportProvider =
                new wiring.ExecutorBinder((Provider) this.configProvider, 0);
        this.executorProvider =
                transportProvider instanceof providers.SingleCheckProvider
                        ? transportProvider
                        : (providers.Provider<Object>) new providers.SingleCheckProvider(transportProvider);

        // Joins the wrapped session and executor providers with the config module, so both must be
        // assigned first. Its wrapped result is stored as transcriberProvider, not gaugeProvider.
        providers.Provider<?> gaugeProvider =
                new wiring.ProviderJoiner((Provider) this.sessionProvider,
                        (Provider) this.executorProvider,
                        (Provider) this.configProvider,
                        0);
        this.transcriberProvider =
                gaugeProvider instanceof providers.SingleCheckProvider
                        ? gaugeProvider
                        : (providers.Provider<Object>) new providers.SingleCheckProvider(gaugeProvider);

        // Builds on transcriberProvider and is stored last, as gaugeProvider.
        providers.Provider<?> scopeProvider =
                new wiring.ScopeBinder((Provider) this.transcriberProvider, 0);
        this.gaugeProvider =
                scopeProvider instanceof providers.SingleCheckProvider
                        ? scopeProvider
                        : (providers.Provider<Object>) new providers.SingleCheckProvider(scopeProvider);
    }
}
