// Stand-in for Play Billing's argument check.
package a0;

public final class i_2 {
    public static void j(String message) {
        throw new IllegalArgumentException(message);
    }
}
