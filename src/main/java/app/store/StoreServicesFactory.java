/*
 * Builds a StoreServices on demand under the DependencyFactory contract by pulling one value from
 * each of five sources when get() is called, so nothing is resolved when the factory itself is
 * constructed.
 */
package app.store;

import a0.ConfigHolder;

import a1.DependencyFactory;

import e2.ValueProvider;

import f1.TaskExecutor;

import java.util.concurrent.Executor;

import z0.SettingsRepository;

public final class StoreServicesFactory implements DependencyFactory {
    public final ValueProvider executorProvider;
    public final ValueProvider settingsProvider;
    /**
     * Unlike the other four this is a ConfigHolder itself; its get() result is cast back to
     * ConfigHolder when building.
     */
    public final ConfigHolder configProvider;
    public final ValueProvider schedulerProvider;
    public final ValueProvider dispatcherProvider;

    public StoreServicesFactory(ValueProvider executorProvider, ValueProvider settingsProvider, ConfigHolder configProvider, ValueProvider schedulerProvider, ValueProvider dispatcherProvider) {
        this.executorProvider = executorProvider;
        this.settingsProvider = settingsProvider;
        this.configProvider = configProvider;
        this.schedulerProvider = schedulerProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override // a1.DependencyFactory
    public final Object get() {
        // Providers map to constructor arguments by position. A provider of the wrong type fails
        // here with ClassCastException.
        return new StoreServices((Executor) this.executorProvider.get(), (SettingsRepository) this.settingsProvider.get(), (ConfigHolder) this.configProvider.get(), (TaskExecutor) this.schedulerProvider.get(), (TaskExecutor) this.dispatcherProvider.get());
    }
}
