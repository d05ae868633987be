/*
 * Holds back-press handling state for either the activity or a HostRef container, along with a
 * copy-on-write listener list. Only a registry owned by the activity reacts to a back press, by
 * asking the page through a script.
 */
package app.bridge;

import android.webkit.WebView;

import checks.NullChecks;

import com.my.musiclifesim.MainActivity;

import dispatch.Dispatcher;

import host.HostRef;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public boolean active;
    public Dispatcher dispatcher;
    public final CopyOnWriteArrayList listeners;
    public Object owner;
    public int state;

    /**
     * An activity-owned registry starts active with state 0, and a container-owned one starts
     * inactive with state 1.
     */
    public ListenerRegistry(MainActivity activity) {
        this(true);
        this.state = 0;
        this.owner = activity;
    }

    public ListenerRegistry(HostRef container) {
        this(false);
        this.state = 1;
        this.owner = container;
    }

    /**
     * Both other constructors delegate here, so every instance gets its own empty listener list.
     */
    public ListenerRegistry(boolean active) {
        this.active = active;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * A back press that the dispatcher hands here. The activity's registry asks the page, and
     * GoBackCallback goes back in the WebView unless the page answers true.
     */
    public final void handleOnBackPressed() {
        // With a HostRef owner this method does nothing.
        if (this.owner instanceof MainActivity activity) {
            WebView webView = activity.webView;
            if (webView == null) {
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
            // The && short-circuits when the page defines no handler, so the result becomes null
            // and GoBackCallback goes back.
            webView.evaluateJavascript("window.handleNativeBack && window.handleNativeBack();", new GoBackCallback(activity));
        }
    }
}
