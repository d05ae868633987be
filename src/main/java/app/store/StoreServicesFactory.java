package app.store;

import a0.ConfigHolder;

import a1.DependencyFactory;

import e2.ValueProvider;

import f1.TaskExecutor;

import java.util.concurrent.Executor;

import z0.SettingsRepository;

/**
 * Every get() builds a new StoreServices and asks each provider for its value at that moment, not
 * at construction.
 */
public final class StoreServicesFactory implements DependencyFactory {
    public final ValueProvider provided;
    public final ValueProvider spec;
    public final ConfigHolder security;
    public final ValueProvider modes;
    public final ValueProvider peekDataFromBeanPropertyDef;

    public StoreServicesFactory(ValueProvider viewLifecycleOwner, ValueProvider viewLifecycleRegistry, ConfigHolder viewLifecycleExecutors, ValueProvider servicesList, ValueProvider list) {
        this.provided = viewLifecycleOwner;
        this.spec = viewLifecycleRegistry;
        this.security = viewLifecycleExecutors;
        this.modes = servicesList;
        this.peekDataFromBeanPropertyDef = list;
    }

    @Override // a1.DependencyFactory
    public final Object get() {
        // Providers map to constructor arguments by position: modes feeds scheduler and
        // peekDataFromBeanPropertyDef feeds dispatcher. A provider of the wrong type fails here
        // with ClassCastException.
        return new StoreServices((Executor) this.provided.get(), (SettingsRepository) this.spec.get(), (ConfigHolder) this.security.get(), (TaskExecutor) this.modes.get(), (TaskExecutor) this.peekDataFromBeanPropertyDef.get());
    }
}
