// Stand-in for AndroidX's fragment host type, which a ListenerRegistry may be made for.
package host;

public interface HostRef {
}
