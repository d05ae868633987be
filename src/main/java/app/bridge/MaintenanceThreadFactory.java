package app.bridge;

import java.util.concurrent.ThreadFactory;

public final class MaintenanceThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        // Daemon threads do not keep the process alive.
        Thread thread = new Thread(runnable, "mls-save-maintenance");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        return thread;
    }
}
