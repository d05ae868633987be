// Stand-in for AndroidX's OnBackPressedDispatcher.
package dispatch;

import app.bridge.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

public final class Dispatcher {
    private final List<ListenerRegistry> callbacks = new ArrayList<>();
    private final Runnable fallback;

    // fallback is the activity's own back behaviour.
    public Dispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(Object owner, ListenerRegistry callback) {
        callbacks.add(callback);
    }

    // The last added active callback takes the press; with none, the activity's own behaviour.
    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).active) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
