package resources;

import java.io.Closeable;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    // Closes the resource after cause was thrown; a failure to close is added to cause as
    // suppressed, so cause is what the caller rethrows.
    public static void closeWithCause(Closeable resource, Throwable cause) {
        try {
            resource.close();
        } catch (Throwable closeError) {
            if (cause != null) {
                cause.addSuppressed(closeError);
            }
        }
    }
}
