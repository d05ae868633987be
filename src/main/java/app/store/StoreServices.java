/*
 * Bundles an executor, a settings repository, a config holder and two TaskExecutors as final
 * fields set once by the constructor; StoreServicesFactory assembles it from providers.
 */
package app.store;

import a0.ConfigHolder;

import f1.TaskExecutor;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import y0.LoggerSource;
import z0.SettingsRepository;

// Holds the store services.
public final class StoreServices {
    /**
     * One static logger shared by all instances, named after LoggerSource rather than this class.
     */
    public static final Logger log = Logger.getLogger(LoggerSource.class.getName());
    public final Executor executor;
    public final SettingsRepository settings;
    public final ConfigHolder config;
    public final TaskExecutor scheduler;
    public final TaskExecutor dispatcher;

    public StoreServices(Executor executor, SettingsRepository settings, ConfigHolder config, TaskExecutor scheduler, TaskExecutor dispatcher) {
        this.executor = executor;
        this.settings = settings;
        this.config = config;
        this.scheduler = scheduler;
        this.dispatcher = dispatcher;
    }
}
