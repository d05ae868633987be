package app.bridge;

import java.util.concurrent.ThreadFactory;

public final class MaintenanceThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        // Priority 1 is Thread.MIN_PRIORITY. Daemon threads do not keep the process alive.
        Thread thread = new Thread(runnable, "mls-save-maintenance");
        thread.setPriority(1);
        thread.setDaemon(true);
        return thread;
    }
}
